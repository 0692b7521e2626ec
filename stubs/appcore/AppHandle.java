package appcore;

// Stand-in for Firebase common's app handle (see com.google.firebase.auth.FirebaseAuth): the one
// default app that the local auth stand-in belongs to; it carries no options here.
public final class AppHandle {
}
