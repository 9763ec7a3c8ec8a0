/*
 * Checks that fromUseCase turns five use-case objects into their types, in order, and that a bare
 * anonymous subclass of U0_2 falls through to UNDEFINED.
 */
package camerax.types

import B.B0_2
import B.U0_2
import B.j0_2
import org.junit.Assert.assertEquals
import org.junit.Test

class UseCaseMapperTest {
    @Test
    fun mapsUseCaseToType() {
        assertEquals(
            listOf(UseCaseType.PREVIEW, UseCaseType.IMAGE_CAPTURE, UseCaseType.VIDEO_CAPTURE, UseCaseType.STREAM_SHARING, UseCaseType.UNDEFINED),
            listOf(B0_2(), j0_2(), M.f_2(), V.d_2(), object : U0_2() {}).map { it.fromUseCase() }
        )
    }
}
