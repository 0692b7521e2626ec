package auth

import com.example.smartdriver.zones.ZoneStore
import com.google.firebase.auth.FirebaseAuth

/**
 * Registered when the app starts, after ZoneStore.init: whenever an account is signed in, its
 * No-Go zones are pulled from the cloud.
 */
class AuthListener : FirebaseAuth.AuthStateListener {
    override fun onAuthStateChanged(auth: FirebaseAuth) {
        if (auth.currentUser != null) ZoneStore.syncFromCloud()
    }
}
