package unnamed;

public final class ThemeColors {
	private int colorA = 16777215;
	private int colorB;
	private int colorC;
	private int colorD = 16777215;
	private int colorE;
	private int colorF;

	public final void setPrimary(int colorA, int colorB, int colorC) {
		this.colorA = colorA;
		this.colorB = colorB;
		this.colorC = colorC;
	}

	public final void setSecondary(int colorD, int colorE, int colorF) {
		this.colorD = colorD;
		this.colorE = colorE;
		this.colorF = colorF;
	}

	public final int getColorE() {
		return this.colorE;
	}

	public final int getColorF() {
		return this.colorF;
	}

	public final int getColorD() {
		return this.colorD;
	}

	public final int getColorB() {
		return this.colorB;
	}

	public final int getColorC() {
		return this.colorC;
	}

	public final int getColorA() {
		return this.colorA;
	}
}
