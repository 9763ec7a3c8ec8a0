package camerax.types

import B.B0_2
import B.U0_2
import B.j0_2

/** Maps a [U0_2] use case to its [UseCaseType]. */
internal fun U0_2.fromUseCase(): UseCaseType =
  when {
    // Checks run in order and the first match wins. Anything unmatched maps to UNDEFINED.
    this is B0_2 -> UseCaseType.PREVIEW
    this is j0_2 -> UseCaseType.IMAGE_CAPTURE
    M.f_2.z(this) -> UseCaseType.VIDEO_CAPTURE
    this is V.d_2 -> UseCaseType.STREAM_SHARING
    else -> UseCaseType.UNDEFINED
  }
