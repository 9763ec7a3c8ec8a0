// Stand-in for an invented listener of resumes.
package lifecycle;

public interface ResumeListener {
    void onResume();
}
