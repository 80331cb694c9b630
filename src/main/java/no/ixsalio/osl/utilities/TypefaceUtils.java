/*
 * Applies font files from the app's assets to TextViews, either one at a time or by walking a view
 * tree recursively. In the walk, each TextView gets the forced typeface if one is given; otherwise
 * it gets the CustomTypeface whose constant name matches its String tag, ignoring case. TextViews
 * with no match are left unchanged. Each constant loads its font once and caches it, so every view
 * shares one Typeface instance.
 */
package no.ixsalio.osl.utilities;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TypefaceUtils {

	public enum CustomTypeface {
		FONT_HELVETICA_REGULAR("fonts/HelveticaNeue.ttf"),
		FONT_HELVETICA_BOLD("fonts/HelveticaNeueBold.ttf"),
		FONT_ARIAL_REGULAR("fonts/arial_regular.ttf"),
		FONT_ARIAL_BOLD("fonts/arial_bold.ttf"),
		FONT_AVINOR_BOLD("fonts/Avinor-Bold.otf"),
		FONT_AVINOR_LIGHT("fonts/Avinor-Light.otf"),
		FONT_AVINOR_MEDIUM("fonts/Avinor-Medium.otf");

		private String mPath;
		/**
		 * Cached after the first load; the AssetManager passed on later calls is not used.
		 */
		private Typeface mTypeface;

		CustomTypeface(String path) {
			mPath = path;
		}

		/**
		 * Lazily initialize the typeface and return it
		 *
		 * @param am the asset manager
		 * @return the typeface loaded from the asset path
		 */
		public Typeface getTypeface(AssetManager am) {
			if (mTypeface == null)
				mTypeface = Typeface.createFromAsset(am, mPath);

			return mTypeface;
		}
	}

	private TypefaceUtils() {

	}

	public static void setTextViewTypeface(TextView textView, CustomTypeface type) {
		setTextViewTypeface(textView, type, textView.getContext().getAssets());
	}

	private static void setTextViewTypeface(TextView textView, CustomTypeface type, AssetManager assets) {
		// Nothing is applied while the view is in the layout editor, or when no typeface was
		// resolved.
		if ((textView != null) && (type != null) && !textView.isInEditMode()) {
			Typeface tf = type.getTypeface(assets);
			textView.setTypeface(tf);
		}
	}

	public static void setTypefaces(Activity activity) {
		ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
		setTypefaces(view, null, activity.getAssets());
	}

	public static void setTypefaces(View view) {
		setTypefaces(view, null, view.getContext().getAssets());
	}

	public static void setTypefaces(View view, CustomTypeface forceTypeface) {
		setTypefaces(view, forceTypeface, view.getContext().getAssets());
	}

	private static void setTypefaces(View view, CustomTypeface forceType, AssetManager assets) {
		// The TextView check comes before the ViewGroup check, so a view that is a TextView gets a
		// typeface and the walk does not descend into it.
		if (view instanceof TextView) {
			CustomTypeface type;
			if (forceType != null)
				type = forceType;
			else
				type = getTypefaceFromView(view);

			setTextViewTypeface((TextView) view, type, assets);
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				setTypefaces(child, forceType, assets);
			}
		}
	}

	private static CustomTypeface getTypefaceFromView(View textView) {
		CustomTypeface type = null;

		// For example, a tag of "font_arial_bold" selects FONT_ARIAL_BOLD; a non-String tag or an
		// unknown name gives null.
		if ((textView.getTag() != null) && (textView.getTag() instanceof String)) {
			String tag = (String) textView.getTag();

			for (CustomTypeface ct : CustomTypeface.values())
				if (tag.equalsIgnoreCase(ct.name())) {
					type = ct;
					break;
				}
		}

		return type;
	}

}
