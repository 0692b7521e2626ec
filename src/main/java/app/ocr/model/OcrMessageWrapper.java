/*
 * Thin subclass of zbua whose only constructor hands its zbub source straight to the superclass.
 */
package app.ocr.model;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbua;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbub;

public final class OcrMessageWrapper extends zbua {

  public OcrMessageWrapper(zbub source) {
    super(source);
  }

}
