package com.esri.arcgis.android;

public final class R {
	public static final class style {
		public static final int AppTheme=0x7f0f0005;
	}
	public static final class string {
		public static final int app_name=0x7f0e001f;
	}
}
