/*
 * An ImageView that loads an image from a URL through the shared ImageLoader. ImageLoader must be
 * initialised first, as MyApplication.onCreate does. While loading, it shows a centred
 * placeholder: a spinning loading drawable or the gallery icon. When loading ends, it shows the
 * bitmap in the requested scale type, or a delete icon on failure, with a fade animation.
 * loadComplete is false while a load runs and true once it succeeds, fails or is cancelled.
 */
package it.fentero.forumauth.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import it.fentero.forumauth.R;

public class WebImageView extends ImageView {
	
	private ImageLoader loader = ImageLoader.getInstance();
	
	private boolean loadComplete;
	
	public WebImageView(Context context) {
		super(context);
	}
	
	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void startLoading(String url, ScaleType scaletype,
			final boolean rotateAnimation) {
		try {
			// Cancelling the earlier task for this view stops an older URL's result from
			// overwriting this one when the view is reused.
			loader.cancelDisplayTask(this);
			
			
			// The rotation turns from 0 to 300 degrees around the view's centre (0.5 of its width
			// and height).
			final RotateAnimation rotate = new RotateAnimation(0.f, 300.f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			final Animation fadeIn = new AlphaAnimation(0.f, 1.f);

			// Only one animation is configured here. When rotateAnimation is true, fadeIn gets no
			// duration or interpolator.
			if (rotateAnimation) {
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setRepeatCount(Animation.INFINITE);
				// At 600 ms per cycle with infinite repeats, the spinner turns 300 degrees and
				// then jumps back to 0 each cycle.
				rotate.setDuration(600);
			} else {
				fadeIn.setInterpolator(new DecelerateInterpolator());
				fadeIn.setDuration(800);
			}

			loader.displayImage(url, this, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					WebImageView.this.clearAnimation();
					// CENTER keeps the small placeholder from being stretched. The caller's scale
					// type is applied only when the image succeeds.
					WebImageView.this.setScaleType(ScaleType.CENTER);
					if (rotateAnimation) {
						WebImageView.this.setImageResource(R.drawable.loading);

						WebImageView.this.startAnimation(rotate);
					} else {
						WebImageView.this
								.setImageResource(android.R.drawable.ic_menu_gallery);
						WebImageView.this.setScaleType(ScaleType.CENTER);
					}
					loadComplete = false;
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					WebImageView.this.clearAnimation();
					WebImageView.this.setScaleType(ScaleType.CENTER);
					WebImageView.this
							.setImageResource(android.R.drawable.ic_delete);
					WebImageView.this.setAnimation(fadeIn);
					loadComplete = true;

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					WebImageView.this.clearAnimation();
					WebImageView.this.setImageBitmap(loadedImage);
					// scaletype is read inside the listener, so it must stay effectively final.
					WebImageView.this.setScaleType(scaletype);
					WebImageView.this.setAnimation(fadeIn);
					loadComplete = true;

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// The scale type and drawable are left as the placeholder set them.
					WebImageView.this.clearAnimation();
					WebImageView.this.setAnimation(fadeIn);
					loadComplete = true;
				}
			});
		} catch (Exception e) {
			// Any exception thrown while starting the load is printed and swallowed, so
			// loadComplete keeps its previous value.
			e.printStackTrace();
		}
	}
	
	/**
	 * This is false until the first load finishes, and it is written from the loader's listener
	 * callbacks.
	 */
	public boolean isLoadComplete() {
		return loadComplete;
	}
	
	public void setLoadComplete(boolean loadComplete) {
		this.loadComplete = loadComplete;
	}
    

   
}
