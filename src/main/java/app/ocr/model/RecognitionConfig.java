/*
 * Declares a message class with a bit field, a mode, a level that starts at 2 and a string,
 * sharing one default instance registered through zbD. newBuilder casts what the default's zbq
 * returns to RecognitionConfigBuilder, the type that case 4 of zbb creates. applyMode is the route
 * that builder uses to write the mode.
 */
package app.ocr.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class RecognitionConfig extends zbuf implements zbvn {
  public RecognitionConfig() {}

  private static final RecognitionConfig DEFAULT_INSTANCE;
  static {
    RecognitionConfig defaultInstance = new RecognitionConfig();
    DEFAULT_INSTANCE = defaultInstance;
    zbD(RecognitionConfig.class, defaultInstance);
  }

  public static RecognitionConfigBuilder newBuilder() {
    return (RecognitionConfigBuilder) DEFAULT_INSTANCE.zbq();
  }

  private int bitField_;
  private int mode_;
  private int level_ = 2;
  private String label_ = "";

  // Stores the mode as its zero-based value and marks it as set
  public static void applyMode(RecognitionConfig config, int mode) {
    // For example, mode 3 is stored as 2 and bitField_ goes from 0 to 1. A second call overwrites
    // the mode and leaves the bit at 1.
    config.mode_ = mode - 1;
    config.bitField_ |= 1;
  }

  // Dispatch used by the lite message runtime
  @Override
  public final Object zbb(int method, Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // The table given to zbA has five entries and includes EnumVerifiers.mode. Case 4 returns
        // a RecognitionConfigBuilder rather than the plain MessageBuilder used by the other
        // classes.
        Object[] objects = {
          "",
          "",
          EnumVerifiers.mode,
          "",
          "",
        };
        return zbA(DEFAULT_INSTANCE, "", objects);
      case 3:
        return new RecognitionConfig();
      case 4:
        return new RecognitionConfigBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

}
