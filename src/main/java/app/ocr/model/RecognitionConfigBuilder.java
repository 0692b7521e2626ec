/*
 * Builder for RecognitionConfig. setMode first runs zbn, then casts the message held in zba to
 * RecognitionConfig and passes it to applyMode, so a mode of 1 ends up stored as 0.
 */
package app.ocr.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbtz;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class RecognitionConfigBuilder extends zbtz implements zbvn {
  public RecognitionConfigBuilder(zbuf message) {
    super(message);
  }

  public final void setMode(int mode) {
    zbn();
    RecognitionConfig.applyMode((RecognitionConfig) zba, mode);
  }

}
