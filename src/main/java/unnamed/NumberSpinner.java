/*
 * A numeric T9TextField with a minus button after the label and a plus button before the unit
 * text. Left and right keys are passed to those buttons as OK-key events. The buttons are created
 * with actions 17 and 18 and with this spinner as handler, and onCommand steps the current text up
 * or down through stepValue and setTextAndNotify. The value from setValue picks the step size, and
 * the key and pointer handlers repaint whenever an event is consumed.
 */
package unnamed;

import app.AppConfig;
import app.TextUtil;
import app.ThemeStyle;
import app.UiPainter;

import javax.microedition.lcdui.Graphics;

public final class NumberSpinner extends T9TextField implements
			ActionHandler
{
	private int value;
	private Button plusButton;
	private Button minusButton;

	public NumberSpinner()
	{
		this.plusButton = new Button("+", 17);
		this.minusButton = new Button("-", 18);
		this.plusButton.setActionHandler(this);
		this.minusButton.setActionHandler(this);
	}

	public final void setValue(int value)
	{
		// This is not the displayed number: stepValue uses it to choose which POWERS_OF_TEN entry
		// serves as the step.
		this.value = value;
	}

	public final boolean onKeyReleased(int keyCode)
	{
		boolean consumed = false;
		if (keyCode == AppConfig.keyLeft)
		{
			// The left key acts as OK on the minus button and the right key as OK on the plus
			// button; every other key goes to the text field.
			consumed = this.minusButton.onKeyReleased(AppConfig.keyOk);
		}
		else if (keyCode == AppConfig.keyRight)
		{
			consumed = this.plusButton.onKeyReleased(AppConfig.keyOk);
		}
		else
		{
			consumed = super.onKeyReleased(keyCode);
		}
		if (consumed)
		{
			repaint();
		}
		return consumed;
	}

	public final boolean onKeyPressed(int keyCode)
	{
		boolean consumed = false;
		if (keyCode == AppConfig.keyLeft)
		{
			consumed = this.minusButton.onKeyPressed(AppConfig.keyOk);
		}
		else if (keyCode == AppConfig.keyRight)
		{
			consumed = this.plusButton.onKeyPressed(AppConfig.keyOk);
		}
		else
		{
			consumed = super.onKeyPressed(keyCode);
		}
		if (consumed)
		{
			repaint();
		}
		return consumed;
	}

	private static final String stepValue(String oldValue, int value, boolean increment)
	{

		// With a decimal point, precision is the number of digits after it, capped at 4, and the
		// step index is 4 - precision, raised by value - 1 when value is positive. Without a
		// point, the index is value + 3 for a positive in-range value, otherwise 4. E.g. "12.5"
		// uses index 3 with value 0 and index 4 with value 2.
		int decimalIndex = oldValue.indexOf(".");
		boolean hasDecimal = decimalIndex >= 0;
		long step;
		int precision = 0;
		if (hasDecimal)
		{
			precision = oldValue.length() - decimalIndex - 1;
			precision = Math.min(precision, 4);

			if (value > 0)
			{
				step = TextUtil.POWERS_OF_TEN[(4 - precision) + value - 1];
			}
			else
			{
				step = TextUtil.POWERS_OF_TEN[4 - precision];
			}
		}
		else if (value > 0 && value < TextUtil.POWERS_OF_TEN.length)
		{
			step = TextUtil.POWERS_OF_TEN[value + 4 - 1];
		}
		else
		{
			step = TextUtil.POWERS_OF_TEN[4];
		}
		// Text that parseFixed rejects counts as 0, so stepping unparsable text starts from zero.
		long oldF = 0;
		try
		{
			oldF = TextUtil.parseFixed(oldValue);
		}
		catch (NumberFormatException ne)
		{
			// just use the default value for oldF
		}
		if(increment)
		{
		long newF = oldF + step;
		// Both directions clamp the result at 0, so a decrement below zero gives 0.
		if (newF < 0)
			newF = 0;
			
		// The old text's precision is passed to formatFixed, so text without a point is formatted
		// with precision 0.
		String newValue = TextUtil.formatFixed(newF, 4, precision);
		return newValue;
		}
		else
		{
			long newF = oldF - step;
			if (newF < 0)
			{
				newF = 0;	
			}
			String newValue = TextUtil.formatFixed(newF, 4, precision);
			return newValue;
		}
	}

	protected final void paintContent(Graphics g, ThemeStyle q,
			int areaW, int areaH, boolean hilite)
	{

		this.dirty = hilite;
		String label = title;
		String value = subtitle;
		StringBuffer text = this.text;
		Button plus = this.plusButton;
		Button minus = this.minusButton;
		int requiredLength = index;
		int align = getAlignment();
		boolean pending = dirty;
		boolean inEdit = this.pending;
		boolean delay = changed == false;
		boolean masked = handled;

		// Buttons are 4 pixels wider than the area is high
		int buttonW = areaH + 4;
		int labelW = 0;
		int valueW = 0;
		int h = 0;
		g.setFont(AppConfig.getBigFont());
		h = g.getFont().getHeight();
		if (label != null)
		{
			labelW = g.getFont().stringWidth(label);
			if(labelW>0)
			{
				g.setColor(AppConfig.layout.getEditBoardColor());
				g.drawString(label, 0, 0 + (areaH - h)/2, Graphics.TOP|Graphics.LEFT);
			}
		}
		if (value != null)
		{
			valueW = g.getFont().stringWidth(value);
			if(valueW>0 )
			{
				g.setColor(AppConfig.layout.getEditUnitColor());
				g.drawString(value, 0 + areaW - valueW, 0 + (areaH - h)/2,
				Graphics.TOP|Graphics.LEFT);
			}
		}
		if (minus != null)
		{
			// Layout from left to right is label, minus 2 px after it, text, plus 2 px before the
			// unit. E.g. areaW 200, areaH 20, a 30 px label and a 20 px unit give 24 px buttons,
			// minus at 32, plus at 154, and text at 54 that is 102 wide.
			minus.setBounds(0 + labelW + 2, 0, buttonW, areaH);
			minus.paint(g);
		}
		if (plus != null)
		{
			plus.setBounds(0 + areaW - valueW - buttonW - 2, 0, buttonW, areaH);
			plus.paint(g);
		}
		int textX = 0 + labelW + buttonW;

		int textW = areaW - labelW
		- valueW - buttonW * 2;

		UiPainter.drawEditField(g, textX, 0, textW, areaH, null, null,
				text, requiredLength, align, pending, inEdit, delay, masked, false,
				null, null, false, false);
	}

	public final boolean onPointerPressed(int x, int y)
	{
		boolean hit = false;
		if (this.plusButton.contains(x, y))
		{
			hit = this.plusButton.onPointerPressed(x, y);
		}
		else if (this.minusButton.contains(x, y))
		{
			hit = this.minusButton.onPointerPressed(x, y);
		}
		else
		{
			hit = super.onPointerPressed(x, y);
		}
		if (hit)
		{
			repaint();
		}
		return hit;
	}

	public final boolean onPointerReleased(int x, int y)
	{
		boolean hit = false;
		if (this.plusButton.contains(x, y))
		{
			hit = this.plusButton.onPointerReleased(x, y);
		}
		else if (this.minusButton.contains(x, y))
		{
			hit = this.minusButton.onPointerReleased(x, y);
		}
		else
		{
			hit = super.onPointerReleased(x, y);
		}
		if (hit)
		{
			repaint();
		}
		return hit;
	}

	public final boolean containsPoint(int x, int y)
	{
		// The hit area is the bounds less the title width on the left, the subtitle width on the
		// right, the enabled plus button's width from the left and the enabled minus button's
		// width from the right.
		Rect r = new Rect(this.bounds);
		if (this.title != null && this.title.length() > 0)
		{
			int w = AppConfig.getBigFont().stringWidth(this.title);
			r.setLeft(r.getLeft() + w);
			r.setWidth(r.getWidth() - w);
		}
		if (this.subtitle != null && this.subtitle.length() > 0)
		{
			int w = AppConfig.getBigFont().stringWidth(this.subtitle);
			r.setWidth(r.getWidth() - w);
		}
		if (this.plusButton.isEnabled())
		{
			int width = this.plusButton.getBounds().getWidth();
			r.setLeft(r.getLeft() + width);
			r.setWidth(r.getWidth() - width);
		}
		if (this.minusButton.isEnabled())
		{
			int width = this.minusButton.getBounds().getWidth();
			r.setWidth(r.getWidth() - width);
		}
		return r.contains(x, y);
	}

	public final boolean onCommand(Component component, int action)
	{
		// Every command is reported as consumed; only 17 and 18 change the text.
		switch (action)
		{
		case 17:
			setTextAndNotify(stepValue(getLabel(), this.value, true));
			break;
		case 18:
			setTextAndNotify(stepValue(getLabel(), this.value, false));
			break;
		}
		return true;
	}
}
