/*
 * Converts between face codes in text, "[face" plus three digits plus "]", and drawable resources.
 * FACE_IDS and FACE_NUMBERS are parallel arrays that must keep the same length and order: index i,
 * in panel order, maps to the code built from FACE_NUMBERS[i] and to the image FACE_IDS[i].
 * getFaceSpannable goes from an index to an image span for the input box. getCharSequence goes
 * from stored text to HTML img tags carrying resource ids.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：消息文字里的表情码（如[face001]）和表情图片R.drawable.face001…之间的转换
 */
public class FaceUtils {
	/**
	 * 全部表情图片，顺序即表情面板里的顺序
	 */
	public static final int[] FACE_IDS = {
			R.drawable.face001, R.drawable.face002, R.drawable.face003, R.drawable.face004, R.drawable.face005, R.drawable.face006,
			R.drawable.face007, R.drawable.face008, R.drawable.face009, R.drawable.face010, R.drawable.face011, R.drawable.face012,
			R.drawable.face013, R.drawable.face014, R.drawable.face015, R.drawable.face016, R.drawable.face017, R.drawable.face018,
			R.drawable.face019, R.drawable.face020, R.drawable.face021, R.drawable.face022, R.drawable.face023, R.drawable.face024,
			R.drawable.face025, R.drawable.face026, R.drawable.face027, R.drawable.face028, R.drawable.face029, R.drawable.face030,
			R.drawable.face031, R.drawable.face032, R.drawable.face033, R.drawable.face034, R.drawable.face035, R.drawable.face036,
			R.drawable.face037, R.drawable.face038, R.drawable.face039, R.drawable.face040, R.drawable.face041, R.drawable.face042,
			R.drawable.face043, R.drawable.face044, R.drawable.face045, R.drawable.face046, R.drawable.face047, R.drawable.face048,
			R.drawable.face049, R.drawable.face050, R.drawable.face051, R.drawable.face052, R.drawable.face053, R.drawable.face054,
			R.drawable.face055, R.drawable.face056, R.drawable.face057, R.drawable.face058, R.drawable.face059, R.drawable.face060,
			R.drawable.face061, R.drawable.face062, R.drawable.face063, R.drawable.face064, R.drawable.face065, R.drawable.face066,
			R.drawable.face067, R.drawable.face068, R.drawable.face069, R.drawable.face070, R.drawable.face071, R.drawable.face072,
			R.drawable.face073, R.drawable.face074, R.drawable.face075, R.drawable.face076, R.drawable.face077, R.drawable.face078,
			R.drawable.face079, R.drawable.face080, R.drawable.face081, R.drawable.face088
	};

	/**
	 * Group 1 must be exactly three digits, so "[face12]" and "[face0012]" never match.
	 */
	private static final Pattern FACE_CODE = Pattern.compile("\\[face(\\d{3})\\]");

	/**
	 * 第index个表情的表情码，如[face001]
	 */
	private static String getFaceCode(int index) {
		// For index 0 this gives "[face001]". An index outside the arrays throws
		// ArrayIndexOutOfBoundsException.
		return "[face" + getFaceNumber(index) + "]";
	}

	/**
	 * 第index个表情：文字是表情码，显示为表情图片，用来插入输入框
	 */
	public static SpannableString getFaceSpannable(Context context, int index) {
		String code = getFaceCode(index);
		Drawable d = context.getResources().getDrawable(FACE_IDS[index]);
		// ImageSpan draws the drawable within its bounds, and those start at zero size, so they
		// are set to the intrinsic size here.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		SpannableString ss = new SpannableString(code);
		// The span covers the whole code, so the field shows one image while its text still holds
		// the code.
		ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 把文字里的表情码换成&lt;img src="图片资源id"/&gt;，交给Html.fromHtml和ImageGetter显示
	 */
	public static String getCharSequence(String content) {
		Matcher m = FACE_CODE.matcher(content);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int index = getFaceIndex(m.group(1));
			// A number missing from FACE_NUMBERS, such as "[face099]", is left as written.
			// "hi[face002]" becomes "hi<img src=\"id\"/>", where id is FACE_IDS[1] as a decimal
			// int.
			String replacement = index < 0 ? m.group() : "<img src=\"" + FACE_IDS[index] + "\"/>";
			// quoteReplacement is needed because appendReplacement treats "$" and "\" in a
			// replacement as group references and escapes.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String getFaceNumber(int index) {
		// FACE_NUMBERS is declared below, but as a static field it is set during class
		// initialization, before any method here can run.
		return FACE_NUMBERS[index];
	}

	/**
	 * Linear search that returns the index of the matching number, or -1 when none matches.
	 */
	private static int getFaceIndex(String number) {
		for (int i = 0; i < FACE_NUMBERS.length; i++) {
			if (FACE_NUMBERS[i].equals(number)) {
				return i;
			}
		}
		return -1;
	}

	// 与FACE_IDS一一对应的图片编号（face001的001）
	private static final String[] FACE_NUMBERS = {
			"001", "002", "003", "004", "005", "006", "007", "008", "009", "010",
			"011", "012", "013", "014", "015", "016", "017", "018", "019", "020",
			"021", "022", "023", "024", "025", "026", "027", "028", "029", "030",
			"031", "032", "033", "034", "035", "036", "037", "038", "039", "040",
			"041", "042", "043", "044", "045", "046", "047", "048", "049", "050",
			"051", "052", "053", "054", "055", "056", "057", "058", "059", "060",
			"061", "062", "063", "064", "065", "066", "067", "068", "069", "070",
			"071", "072", "073", "074", "075", "076", "077", "078", "079", "080",
			"081", "088"
	};
}
