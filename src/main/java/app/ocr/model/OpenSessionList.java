/*
 * Declares a message class whose single field, sessions_, has type zbun and starts as the value
 * zby returns. The static block creates one shared default instance, stores it and registers it
 * with zbD.
 */
package app.ocr.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbun;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class OpenSessionList extends zbuf implements zbvn {
  public OpenSessionList() {}

  private static final OpenSessionList DEFAULT_INSTANCE;
  static {
    OpenSessionList defaultInstance = new OpenSessionList();
    DEFAULT_INSTANCE = defaultInstance;
    zbD(OpenSessionList.class, defaultInstance);
  }

  private zbun sessions_ = zby();

  // Dispatch used by the lite message runtime
  @Override
  public final Object zbb(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // The two-entry table handed to zbA names SessionEntry.class after its string entry. As in
        // the sibling classes, method 4 creates an empty instance and method 6 returns the
        // default.
        Object[] objects = {
          "",
          SessionEntry.class,
        };
        return zbA(DEFAULT_INSTANCE, "", objects);
      case 3:
        return new OpenSessionList();
      case 4:
        return new MessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

}
