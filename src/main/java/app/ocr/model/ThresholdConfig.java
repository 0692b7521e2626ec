/*
 * Declares a message class with a bit field, a threshold that starts at 1 and a limit that starts
 * at 5. The static block creates the shared default instance, stores it and passes it to zbD with
 * the class.
 */
package app.ocr.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class ThresholdConfig extends zbuf implements zbvn {
  public ThresholdConfig() {}

  private static final ThresholdConfig DEFAULT_INSTANCE;
  static {
    ThresholdConfig defaultInstance = new ThresholdConfig();
    DEFAULT_INSTANCE = defaultInstance;
    zbD(ThresholdConfig.class, defaultInstance);
  }

  private int bitField_;
  private int threshold_ = 1;
  private int limit_ = 5;

  // Dispatch used by the lite message runtime
  @Override
  public final Object zbb(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // The four-entry table for zbA includes EnumVerifiers.threshold. Method 5 yields a plain
        // MessageBuilder over the default, not a dedicated builder type.
        Object[] objects = {
          "",
          "",
          EnumVerifiers.threshold,
          "",
        };
        return zbA(DEFAULT_INSTANCE, "", objects);
      case 3:
        return new ThresholdConfig();
      case 4:
        return new MessageBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

}
