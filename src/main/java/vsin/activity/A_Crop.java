/*
 * Lets the user crop and rotate the images picked for an effect, then ends the screen with a
 * result for the caller. onCreate finds the effect by the name passed in the intent or saved state
 * and resets any invalid stored crop. It builds a header and, for multi-image effects, a row of
 * tappable thumbnails, then selects the first image present in SelectedImageCache.
 * setSelectedImage decodes the chosen image at screen size, picks a starting aspect from that
 * image's entry in the effect's aspect list, and loads the stored crop into the CropView.
 * applyCropToEffect copies the CropView state back into the shared cache entry. finishWithResult
 * ends the screen with a numeric state that carries the crop rectangle and rotation only when it
 * is 0.
 */
package vsin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.entity.Effect;
import common.vsin.entity.EffectType;
import common.vsin.entity.ImageForEffect;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.managers.SelectedImageCache;
import common.vsin.managers.files.BitmapLoader;
import common.vsin.utils.image.ImageRotator;
import common.vsin.utils.ui.cropview.CropView;
import vsin.utils.EffectViews;
import vsin.utils.activity.ActivityUtils;

import java.util.Vector;

public class A_Crop extends Activity {
	/* package */ CropView cropView = null;
	private String m_effectName = "";
	/**
	 * Computed in onCreate as true only when the effect's sizeX and sizeY are both 1; it chooses
	 * between the single header and the multi header with thumbnails.
	 */
	private boolean singleMode = true; // если single крапать только 1 фото, иначе ставить каждому кадру
	private Effect m_effect = null;

	/**
	 * Both arrays are created lazily with length m_effect.sizeY and only in multi mode, so they
	 * stay null for single-image effects; each is indexed by image slot.
	 */
	private ImageView[] m_ivArr = null;
	private FrameLayout[] frameLayouts = null;
	/**
	 * Stays -1 until setSelectedImage runs, and applyCropToEffect does nothing while it is
	 * negative.
	 */
	private int selectedIndex = -1;
	private Button firstAspectButton = null;
    private Button secondAspectButton = null;
    private Button thirdAspectButton = null;
	/**
	 * Width-to-height defaults for the three aspect buttons; setSelectedImage replaces them from
	 * the effect's per-image list and uses -1 to mark a slot that has no aspect.
	 */
	float aspectRatio1 = 3.0f / 4;
    float aspectRatio2 = 1.0f;
    float aspectRatio3 = 1.33f;

    /**
     * Применяет кроп к эффекту
     */
	/* package */ final void applyCropToEffect() {
		// Both a selected slot and a view are needed, because the crop is copied from the view
		// into the cache entry of that slot.
		if ((selectedIndex < 0) || (cropView == null))
			return;
		ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(selectedIndex);
		if (ife == null)
			return;
		// cropChanged is only ever set here, never cleared, so a flag set by an earlier edit or by
		// onCreate survives; any rotation or any edge that differs from the stored value sets it.
		if (cropView.rotationQuarters != 0)
			ife.cropChanged = true;
		if ((ife.cropLeft != cropView.cropLeft) || (ife.cropRight != cropView.cropRight))
			ife.cropChanged = true;
		if ((ife.cropTop != cropView.cropTop) || (ife.cropBottom != cropView.cropBottom))
			ife.cropChanged = true;
		ife.cropLeft = cropView.cropLeft;
		ife.cropRight = cropView.cropRight;
		ife.cropTop = cropView.cropTop;
		ife.cropBottom = cropView.cropBottom;
		// rotationQuarters holds the rotation in quarter turns here, and setSelectedImage reads it back
		// from the same field.
		ife.rotationQuarters = cropView.rotationQuarters;
		// setSelectedImage later passes dirty to cropView.setBitmap when this image is shown
		// again; onCreate clears it for every image on entry.
		ife.dirty = true;
	}

	/**
	 * Выбирает изображение для кропа
	 */
	final void setSelectedImage(int index) {
		//сбрасываем выбранное ранее фото
		if ((selectedIndex >= 0) && (frameLayouts != null) && (frameLayouts.length == m_effect.sizeY))
			for (int i = 0; i < m_effect.sizeY; i++) {
				if (frameLayouts[i] == null)
					continue;
				frameLayouts[i].setPressed(false);
				frameLayouts[i].setSelected(false);
			}

		//ставим новое
		selectedIndex = index;
		// Range and array checks keep an out-of-range index or the single-mode null array from
		// throwing; only a valid slot gets pressed and selected.
		if ((selectedIndex >= 0) && (selectedIndex < m_effect.sizeY))
			if ((frameLayouts != null) && (frameLayouts.length == m_effect.sizeY))
				if (frameLayouts[selectedIndex] != null) {
					frameLayouts[selectedIndex].setPressed(true);
					frameLayouts[selectedIndex].setSelected(true);
				}

		// The view drops its old bitmap and rotation before the new image is decoded.
		cropView.setBitmap(null, false); // освобождаем текущий Bitmap
		cropView.setRotationQuarters(0);

		Bitmap bmp =  null;
		{ //Считываем Bitmap
			final ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(index);
			if (ife == null)
				bmp = null;
			else {
				Display display = getWindowManager().getDefaultDisplay();
				// Decode limit is the larger display side but at least 400: an 800x480 screen
				// gives 800, a 320x240 screen gives 400.
				int maxSize = Math.max(400, Math.max(display.getWidth(), display.getHeight()));
				String sizeMessage = "displayMaxSize = " + maxSize;
				Logger.debug("A_Crop");

				Bitmap decodedBitmap = BitmapLoader.decodeScaled(ife.key, maxSize);
				if (decodedBitmap == null)
					bmp = null;
				else {
					// rotateByExif may return the same bitmap, null, or a new bitmap; only in the
					// last case is the unrotated decode recycled, and a null result falls back to
					// the unrotated one.
					bmp = ImageRotator.rotateByExif(ife.key, decodedBitmap);
					if (bmp == decodedBitmap || bmp == null)
						bmp = decodedBitmap;
					else
						decodedBitmap.recycle();
				}
			}
		}

		if (bmp == null) {
			// A missing cache entry or a failed decode ends the screen with state 3.
			finishWithResult(3);
		} else {
			ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(selectedIndex);
			final float imageAspect;
			{
				final boolean imageDirty;
				if (ife != null)
					imageDirty = ife.dirty;
				else
					imageDirty = false;
				cropView.setBitmap(bmp, imageDirty);

				if (bmp == null)
					imageAspect = -1;
				else
				{
					final int width = bmp.getWidth();
					final int height = bmp.getHeight();
					// A zero side gives an aspect of -1 instead of dividing by zero; otherwise
					// 800x600 gives 1.333.
					if (width == 0 || height == 0)
						imageAspect = -1;
					else
						imageAspect = (float)width / (float)height;
				}
				String aspectMessage = "imageAspect = " + imageAspect;
				Logger.debug("A_Crop");
			}

			float best = imageAspect;
            boolean aspectIsSet = false;
            // m_effect.values holds one list of allowed aspects per image slot; a missing or empty
            // list leaves the aspect free and keeps the image's own aspect as the start.
            if ((m_effect.values != null) && (index >= 0) && (index < m_effect.values.size())) {
                Vector<Float> aspects = m_effect.values.get(index);
                // A non-empty list turns on fixed aspect and fills the button slots from its first
                // three values.
                if ((aspects != null) && (aspects.size() > 0)) {
                    aspectIsSet = true;

                    if (aspects.size() > 0) {
                        aspectRatio1 = aspects.get(0);
                        firstAspectButton.setVisibility(View.VISIBLE);
                        if (aspects.size() > 1) {
                            aspectRatio2 = aspects.get(1);
                            secondAspectButton.setVisibility(View.VISIBLE);
                            if (aspects.size() > 2) {
                                aspectRatio3 = aspects.get(2);
                                thirdAspectButton.setVisibility(View.VISIBLE);
                            } else {
                                aspectRatio3 = -1;
                                thirdAspectButton.setVisibility(View.GONE);
                            }
                        } else {
                            aspectRatio2 = -1;
                            aspectRatio3 = -1;
                            hideAspectButtons();
                        }
                    } else {
                        aspectRatio1 = -1;
                        aspectRatio2 = -1;
                        aspectRatio3 = -1;
                        hideAspectButtons();
                    }

                    // Each button's icon follows its ratio, including -1 for unused slots, which
                    // gets the vertical icon.
                    setAspectButtonIcon(firstAspectButton, aspectRatio1);
                    setAspectButtonIcon(secondAspectButton, aspectRatio2);
                    setAspectButtonIcon(thirdAspectButton, aspectRatio3);

                    // The nearest allowed aspect to the image becomes the start value: for an
                    // image of 1.333 and aspects 0.75, 1.0, 1.33 the distances are 0.583, 0.333
                    // and 0.003, so the third wins.
                    float distance1 = Math.abs(aspectRatio1 - imageAspect);
                    float distance2 = Math.abs(aspectRatio2 - imageAspect);
                    float distance3 = Math.abs(aspectRatio3 - imageAspect);

                    String aspectsMessage = "a1 = " + aspectRatio1 + "; a2 = " + aspectRatio2 + "; a3 = " + aspectRatio3;
                    Logger.debug("A_Crop");

                    // On ties the second slot beats the first and third, and the third beats only
                    // the first; the first wins only when strictly closest.
                    if (distance3 <= distance1 && distance3 < distance2)
                        best = aspectRatio3;
                    else if (distance2 <= distance1 && distance2 <= distance3)
                        best = aspectRatio2;
                    else
                        best = aspectRatio1;

                    String bestMessage = "best aspect = " + best;
                    Logger.debug("A_Crop");

                    // A negative winner, for example an image of aspect -1 matched to a -1 slot at
                    // distance 0, is replaced by a square aspect of 1.
                    if (best < 0)
                        best = 1;
                } else {
                    hideAspectButtons();
                }
            } else {
                hideAspectButtons();
            }

            // Without an aspect list the aspect stays free and the start ratio is the image's own,
            // which can be -1 for a zero-sized bitmap.
            cropView.setFixedAspect(aspectIsSet);
			cropView.setAspectRatio(best);

			if (ife == null) {
				Logger.error("A_Crop", "SetCurrentImage: error1");
			} else {
				// A crop with a zero right or bottom edge, or with left or top at 1 or beyond, is
				// treated as unset and reset to the whole image with no rotation.
				if (ife.cropRight <= 0 || ife.cropBottom <= 0 || ife.cropLeft >= 1 || ife.cropTop >= 1) {
					ife.cropLeft = 0;
					ife.cropRight = 1;
					ife.cropTop = 0;
					ife.cropBottom = 1;
					ife.rotationQuarters = 0;
				}
				cropView.setRotationQuarters(ife.rotationQuarters);
				cropView.setCropRatios(ife.cropLeft, ife.cropRight,
                        ife.cropTop, ife.cropBottom);
			}
			cropView.requestFocus();
		}
	}

	/**
	 * Ratios up to 0.9 get the vertical icon, 1.1 and above the horizontal one, and values in
	 * between the square one: 0.75, 1.0 and 1.33 give vertical, square and horizontal.
	 */
	private static void setAspectButtonIcon(final Button button, float aspectRatio) {
	    if (button != null) {
	        if (aspectRatio <= 0.9f) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crop_vertical, 0, 0, 0);
            } else if (aspectRatio >= 1.1f) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crop_horizontal, 0, 0, 0);
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crop_square, 0, 0, 0);
            }
        }
    }

    /**
     * Resets the crop to the whole image (the largest box of the current aspect when it is
     * fixed), with no rotation
     */
    final void clearCropState() {
        cropView.setCropRatios(0, 1, 0, 1);
        cropView.setRotationQuarters(0);
        // Forces a redraw so the reset shows at once.
        cropView.invalidate();
    }

    private void hideAspectButtons() {
        if (firstAspectButton != null)
            firstAspectButton.setVisibility(View.GONE);
        if (secondAspectButton != null)
            secondAspectButton.setVisibility(View.GONE);
        if (thirdAspectButton != null)
            thirdAspectButton.setVisibility(View.GONE);
    }


	/**
	 * States used here are 0 for a confirmed crop, 1 for Back, 2 when the effect is missing and 3
	 * when the image cannot be loaded.
	 */
	final void finishWithResult(int res) {
		Logger.debug("A_Crop");
		Intent intent = new Intent();
		intent.putExtra("res_state", res);
		if (res == 0) {
			// The rectangle keys are added only for state 0 and only when the view exists, so the
			// caller must check res_state before reading them.
			CropView cv = (CropView)findViewById(R.id.cropview);
			if (cv != null) {
				intent.putExtra("res_rect_left", cv.cropLeft);
				intent.putExtra("res_rect_right", cv.cropRight);
				intent.putExtra("res_rect_top", cv.cropTop);
				intent.putExtra("res_rect_bottom", cv.cropBottom);
				intent.putExtra("res_rotate", cv.rotationQuarters);
			}
		}
		// RESULT_OK is sent for every state, including Back and failures, so the outcome is
		// carried only by res_state.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("A_Crop");
		// A first launch reads the effect name from the intent extras; after a restore,
		// ActivityUtils.restoreState runs first and the name comes from the key saved in
		// onSaveInstanceState.
		if (savedInstanceState == null)
		{
			Bundle bundle = getIntent().getExtras();
			m_effectName = bundle.getString("effectName");
		}
		else
		{
			ActivityUtils.restoreState();
			m_effectName = savedInstanceState.getString("A_Crop__m_effectName");
		}

		m_effect = EffectGroupManager.findCachedEffect(m_effectName);
		if (m_effect != null)
			singleMode = ((m_effect.sizeX == 1) && (m_effect.sizeY == 1));
		else { // not in the cache (e.g. after a process restore): nothing to crop for
			finishWithResult(2);
			return;
		}

		// requestWindowFeature has to come before setContentView, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		try { setContentView(R.layout.crop_screen); }
		catch (Exception e) { e.printStackTrace(); }

		ActivityUtils.setTitle(this, getString(R.string.screen_crop));

		cropView = (CropView)findViewById(R.id.cropview);
		firstAspectButton = (Button) findViewById(R.id.Button02);
        secondAspectButton = (Button) findViewById(R.id.Button04);
        thirdAspectButton = (Button) findViewById(R.id.Button05);
        firstAspectButton.setOnClickListener(new CropRatioOneClickListener(this));
        secondAspectButton.setOnClickListener(new CropRatioTwoClickListener(this));
        thirdAspectButton.setOnClickListener(new CropRatioThreeClickListener(this));
		ImageForEffect linkedIfe = null;
		// Prepares every slot up to sizeY: clears dirty and resets an unset crop to the full
		// image, marking it changed.
		for (int i = 0; i < m_effect.sizeY; i++) {
			ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(i);
			String ifeMessage = "ife = " + ife;
			Logger.verbose("ife info");
			if (ife == null)
				continue;
			ife.dirty = false;

			if (ife.cropRight <= 0 || ife.cropBottom <= 0 ||
					ife.cropLeft >= 1 || ife.cropTop >= 1) {
				ife.cropLeft = 0;
				ife.cropRight = 1;
				ife.cropTop = 0;
				ife.cropBottom = 1;
				ife.rotationQuarters = 0;
				ife.cropChanged = true;
			}

			String cropMessage = "crop = (" + ife.cropLeft + ", " + ife.cropRight + ", "
					+ ife.cropTop + ", " + ife.cropBottom + ")";
			Logger.verbose("ife info");
			String rotationMessage = "rotation = " + ife.rotationQuarters;
			Logger.verbose("ife info");

			// запоминаем первое найденное изображение
			if (linkedIfe != null)
				ife = linkedIfe;
			linkedIfe = ife;
		}
		// The view starts from the first image's crop and rotation; setSelectedImage later
		// overwrites them for the image it selects.
		if (linkedIfe != null) {
			cropView.setCropRatios(linkedIfe.cropLeft, linkedIfe.cropRight,
					linkedIfe.cropTop, linkedIfe.cropBottom);
			cropView.rotationQuarters = linkedIfe.rotationQuarters;
		}

		//Шапка
		LinearLayout headerLayout = (LinearLayout)findViewById( R.id.LinearLayoutHeader );
		if (singleMode)
		{
			LinearLayout linLay = (LinearLayout)LayoutInflater.from(this).inflate(
					R.layout.crop_screen_header_single, null);
			headerLayout.addView(linLay);

			TextView textView01 = (TextView) findViewById(R.id.TextView01);
			ImageView imageView02 = (ImageView) findViewById(R.id.ImageView02);
			// Caricature effects get the face prompt and icon; other single-image effects get the
			// region prompt.
			if (m_effect.isCaricature)
			{
				textView01.setText(R.string.crop_header_single_face);
				imageView02.setImageResource(R.drawable.crop_face);
			}
			else
			{
				textView01.setText(R.string.crop_header_single_simple);
				imageView02.setImageResource(R.drawable.crop_region);
			}
		}
		else
		{
			LinearLayout linLay = (LinearLayout)LayoutInflater.from(this).inflate(
					R.layout.crop_screen_header_multi, null);
			headerLayout.addView(linLay);

			TextView textView01 = (TextView) findViewById(R.id.TextView01);
			textView01.setText(R.string.crop_header_multi);

			//Очередь из фотографий
			String countMessage = "m_effect.m_maxPhotosCount = " + m_effect.sizeY + ", M_SelectedImages.getInstance().GetFullCount() = " + SelectedImageCache.getInstance().getSize();
			Logger.debug("A_Crop");
			// One thumbnail per slot up to the smaller of sizeY and the cache size.
			for (int i = 0; i < Math.min(m_effect.sizeY, SelectedImageCache.getInstance().getSize()); i++) {
				if ((m_effect == null) || (i >= m_effect.sizeY))
					continue;

				if (i < 0) {
					if (m_ivArr.length >= m_effect.sizeY)
						continue;
				}
				final int index = (i < 0) ? m_ivArr.length : i;

				if (m_ivArr == null)
					m_ivArr = new ImageView[m_effect.sizeY];
				if (frameLayouts == null)
					frameLayouts = new FrameLayout[m_effect.sizeY];

				//ImageView с загруженной фотографией
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The 40x40 thumbnail sits inside a 44x44 frame, leaving a 2-pixel border for the
				// frame background.
				iv.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
				m_ivArr[index] = iv;

				//Номер кадра
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(3, 0, 0, 0);
				tv.setLayoutParams(layoutParams);
				tv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				tv.setTextColor(0xffffffff);
				tv.setTextSize(18);
				tv.setShadowLayer(3, 1, 1, 0);
				// The label shows the zero-based slot index, so the first frame reads 0.
				tv.setText(Integer.toString(index));

				//ImageView с номером кадра
				RelativeLayout rl = new RelativeLayout(this);
				rl.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				rl.addView(iv); //Документация гарантирует, что они наложатся друг на друга
				rl.addView(tv); //Таким образом, у иконки будет номер

				//Вью для определения нажатий, тинта
				FrameLayout frameLayout = new FrameLayout(this);
				layoutParams = new LinearLayout.LayoutParams(44, 44);
				layoutParams.setMargins(5, 0, 0, 0);
				frameLayout.setLayoutParams(layoutParams);
				frameLayout.setBackgroundResource(R.drawable.crop_multi_image_frame);
				frameLayout.addView(rl);
				// setSelectedImage toggles pressed and selected on this frame to mark the current
				// image.
				frameLayouts[index] = frameLayout;

				//Добавляем
				LinearLayout thumbnailsLayout = (LinearLayout) findViewById(R.id.LinearLayout03);
				thumbnailsLayout.addView(frameLayout);
			}

			// задает уже загруженные изображения
			for (int i = 0; i < Math.min(SelectedImageCache.getInstance().getCount(),
					m_effect.sizeY); i++) {
				if (frameLayouts[i] == null)
					continue;
				if (i >= m_effect.sizeY) {
					frameLayouts[i].setVisibility(View.GONE);
					continue;
				}

				ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(i);
				// Slots with no entry or no thumbnail bitmap are hidden, and they get no tag and
				// no click listener.
				if ((ife == null) || (ife.bitmap == null)) {
					m_ivArr[i].setImageDrawable(null);
					frameLayouts[i].setVisibility(View.GONE);
					continue;
				}

				String indexMessage = "index = " + i + ", m_ivArr[i] = " + m_ivArr[i] + ", ife = " + ife;
				Logger.debug("A_Crop");
				m_ivArr[i].setImageBitmap(ife.bitmap);
				// Each visible frame stores its slot index as its tag and gets its own listener
				// bound to this activity.
				frameLayouts[i].setTag(i);
				frameLayouts[i].setOnClickListener(new CropTagClickListener(this));
			}
		}

		// Picture in picture
		RelativeLayout imgStDyn = (RelativeLayout) findViewById(R.id.img_st_dyn);
		// The picture-in-picture preview is filled only for effects that are not caricature
		// templates.
		if (m_effect.effectType != EffectType.TEMPLATE_CARICATURE) { // Если это не карикатура, то
																	 // заполняем pip
			ImageView staticImage = (ImageView) imgStDyn.findViewById(R.id.staticImage);
			EffectViews.setEffectImage(this, m_effect, staticImage, imgStDyn, 0, false);
		}

		// выбираем первое доступное изображение
		for (int i = 0; i < m_effect.sizeY; i++) {
			if (SelectedImageCache.getInstance().getSelectedImage(i) != null) {
				// selectedIndex is still -1 here, so this call returns at once and
				// setSelectedImage does the real work.
				applyCropToEffect();
				setSelectedImage(i);
				break;
			}
		}

		Button buttonOK = (Button) findViewById(R.id.Button01);
		Button buttonCancel = (Button) findViewById(R.id.Button03);

		buttonOK.setOnClickListener(new CropConfirmClickListener(this));
		buttonCancel.setOnClickListener(new CropResetClickListener(this));
	}

	@Override
	public void onDestroy() {
		Logger.debug("A_Crop");

		// The view's bitmap is released before the activity is torn down.
		CropView cv = (CropView)findViewById(R.id.cropview);
		if (cv != null)
			cv.setBitmap(null, false); // освобождаем текущий Bitmap

		super.onDestroy();
	}

	/**
	 * Нажатие на клавишу Back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and reported as state 1 instead of the default finish without a
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.debug("A_Crop");
			finishWithResult(1);
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Logger.debug("A_Crop");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Logger.debug("A_Crop");
		getApplicationContext();
		ActivityUtils.saveState();
		// The effect name is saved under the key that onCreate reads back after a restore.
		outState.putString("A_Crop__m_effectName", m_effectName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Logger.debug("A_Crop");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.debug("A_Crop");
		super.onStop();
	}
}
