package touch;

import android.view.MotionEvent;
import android.view.View;

import com.example.smartdriver.OverlayPositionActivity;
import com.example.smartdriver.overlay.OverlayView;

/**
 * Drags the preview card of the overlay-position screen (kind 1). A touch on the card keeps the
 * grab point under the finger; a touch beside it brings the card's centre to the finger. The
 * position is saved when the finger lifts.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final OverlayPositionActivity activity;
    public final int kind;

    public DragTouchListener(OverlayPositionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (this.kind != 1) {
            return false;
        }
        OverlayPositionActivity activity = this.activity;
        OverlayView card = activity.cardView;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float left = card.getTranslationX();
                float top = card.getTranslationY();
                boolean onCard = x >= left && x <= left + card.getWidth() && y >= top && y <= top + card.getHeight();
                activity.touchOffsetX = onCard ? x - left : card.getWidth() / 2f;
                activity.touchOffsetY = onCard ? y - top : card.getHeight() / 2f;
                activity.moveCard(x, y);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                activity.moveCard(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                activity.savePosition();
                return true;
            default:
                return true;
        }
    }
}
