/* Stand-in for the Baidu map SDK's Symbol: the fill colour and outline of a Graphic. */
package com.baidu.mapapi.map;

public class Symbol {

	Color surface;
	Stroke stroke;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = argb >>> 24;
			red = (argb >> 16) & 0xff;
			green = (argb >> 8) & 0xff;
			blue = argb & 0xff;
		}

		int argb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	public static class Stroke {
		final int width;
		final Color color;

		public Stroke(int width, Color color) {
			this.width = width;
			this.color = color;
		}
	}

	public void setSurface(Color surface, int status, int lineWidth, Stroke stroke) {
		this.surface = surface;
		this.stroke = stroke;
	}
}
