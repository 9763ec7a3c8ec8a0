// Stand-in under an obfuscated name for a coroutine context fold's state value; only its type is used.
package H8;

public class w_2 {
}
