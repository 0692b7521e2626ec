package authinternal;

// Stand-in for Firebase Auth's internal provider type (see com.google.firebase.auth.FirebaseAuth):
// what other components are handed for auth; FirebaseAuth is the one implementation.
public interface AuthProvider {
}
