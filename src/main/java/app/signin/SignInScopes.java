package app.signin;

import support.IndexedVariant;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes {

    /**
     * Created once when the class loads, with the value 7 passed as is.
     */
    public static final IndexedVariant DEFAULT_SCOPES = new IndexedVariant(7);

    static {
        // Crea els scopes de perfil i de correu sense guardar-los.
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
