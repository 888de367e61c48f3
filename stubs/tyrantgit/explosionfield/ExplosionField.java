/*
 * An overlay over the activity's content where each exploded view's picture splits into a 4 × 4
 * grid of tiles that fly apart and fade over 700 ms.
 */
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the ExplosionField library, which no registry reached here serves: an
 * overlay over the activity's content on which an exploded view's picture breaks into pieces that
 * fly apart and fade.
 */
public class ExplosionField extends View {

    private static final int GRID = 4;
    private static final long DURATION = 700;

    private final List<Burst> bursts = new ArrayList<>();
    private final Paint paint = new Paint();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ExplosionField field = new ExplosionField(activity);
        content.addView(field, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    /**
     * Unlike the library, which shakes the view and then shrinks and fades it away, this stub
     * leaves the exploded view as it is.
     */
    public void explode(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int[] viewAt = new int[2];
        int[] fieldAt = new int[2];
        view.getLocationInWindow(viewAt);
        getLocationInWindow(fieldAt);
        Burst burst = new Burst(picture, viewAt[0] - fieldAt[0], viewAt[1] - fieldAt[1]);
        bursts.add(burst);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            burst.progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bursts.remove(burst);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Burst burst : bursts) {
            paint.setAlpha((int) (255 * (1 - burst.progress)));
            int w = burst.picture.getWidth() / GRID;
            int h = burst.picture.getHeight() / GRID;
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    // Each piece flies away from the centre, twice as far as it started from it.
                    float dx = (col - (GRID - 1) / 2f) * w * 2 * burst.progress;
                    float dy = (row - (GRID - 1) / 2f) * h * 2 * burst.progress;
                    Rect src = new Rect(col * w, row * h, (col + 1) * w, (row + 1) * h);
                    RectF dst = new RectF(src);
                    dst.offset(burst.left + dx, burst.top + dy);
                    canvas.drawBitmap(burst.picture, src, dst, paint);
                }
            }
        }
    }

    private static class Burst {
        final Bitmap picture;
        final int left;
        final int top;
        float progress;

        Burst(Bitmap picture, int left, int top) {
            this.picture = picture;
            this.left = left;
            this.top = top;
        }
    }
}
