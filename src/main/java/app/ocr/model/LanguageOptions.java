/*
 * Declares a final message class holding a string, a boolean and a bit field. It has one shared
 * default instance, which the static block creates, stores in DEFAULT_INSTANCE and registers with
 * zbD together with the class.
 */
package app.ocr.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class LanguageOptions extends zbuf implements zbvn {
  public LanguageOptions() {}

  private static final LanguageOptions DEFAULT_INSTANCE;
  static {
    LanguageOptions defaultInstance = new LanguageOptions();
    DEFAULT_INSTANCE = defaultInstance;
    zbD(LanguageOptions.class, defaultInstance);
  }

  private String label_ = "";
  private boolean enabled_;
  private int bitField_;

  // Dispatch used by the lite message runtime
  @Override
  public final Object zbb(int method, Object arg0, Object arg1) {
    // Cases are zero-based. For example, method 4 lands on case 3 and returns a fresh
    // LanguageOptions, method 5 returns a MessageBuilder seeded with the default, and values
    // outside 1 to 6 return null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objects = {
          "",
          "",
          "",
        };
        return zbA(DEFAULT_INSTANCE, "", objects);
      case 3:
        return new LanguageOptions();
      case 4:
        return new MessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

}
