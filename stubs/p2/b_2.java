// Stand-in under an obfuscated name for a scan listener: f gets an error code and the scan data.
package p2;

public interface b_2 {
    void f(int errorCode, Object scanData);
}
