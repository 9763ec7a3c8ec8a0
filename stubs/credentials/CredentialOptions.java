// Stand-in under an invented name for FIDO2's credential request options, passed unread to the service.
package credentials;

public class CredentialOptions {
}
