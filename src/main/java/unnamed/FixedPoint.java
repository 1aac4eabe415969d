package unnamed;

/**
 * Values are 20.12 fixed point: 4096 is 1.0 and 6144 is 1.5.
 */
public final class FixedPoint
{
	private static final int FP_SHIFT = 12;
	private static final int FP_ONE = 4096;
	private static final int FP_HALF = 2048;
	private static final int FP_MASK = 0xfff;

	private FixedPoint()
	{
	}

	public static int fromInt(int value)
	{
		return value << FP_SHIFT;
	}

	private static final int[] sq = {
		0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 
	   1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407,
	   2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271,
	   3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849,
	   3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090,
	   4093, 4095, 4096
	};

	/** Parses a decimal string into a fixed-point value. */
	public static int parse(String value)
	{
		int didx = 0;
		String frac = "-1";
		boolean neg = value.charAt(0) == '-';

		if ((didx = value.indexOf('.')) >= 0)
		{
			frac = value.substring(didx + 1, value.length());

			// The fraction is padded or cut to four digits. "2.5" gives 5000, dval 5001, and
			// (5001<<12)/10000 = 2048, so the whole value is 8192+2048 = 10240.
			while (frac.length() < 4)
			{
				frac += "0";
			}

			if (frac.length() > 4)
				frac = frac.substring(0, 4);
		}
		else
			didx = value.length();

		int ival = Integer.parseInt(value.substring(neg ? 1 : 0, didx));
		// Without a dot, frac stays "-1" and dval becomes 0.
		int dval = Integer.parseInt(frac) + 1;
		int whole = (ival << FP_SHIFT) + ((dval << FP_SHIFT) / 10000);
		return neg ? -whole : whole;
	}

	/** Converts the given value to an integer with rounding. */
	public static int round(int fix)
	{
		// Rounds half away from zero: 6144 gives 2 and -6144 gives -2. toInt instead floors, so
		// -6144 gives -2.
		if (fix < 0) return -round(-fix);
		return fix + FP_HALF >> FP_SHIFT;
	}

	/** Converts the given value to an integer without rounding. */
	public static int toInt(int fix)
	{
		return fix >> FP_SHIFT;
	}

	/** Divides one value by another. */
	public static int divide(int dividend, int divisor)
	{
		if (divisor == FP_ONE)
			return dividend;

		// A whole-number divisor takes the plain division path; a zero divisor throws
		// ArithmeticException here.
		if ((divisor & FP_MASK) == 0)
			return dividend / (divisor >> FP_SHIFT);

		// Work on absolute values and remember the sign
		int sign = 0;

		if (dividend < 0)
		{
			dividend = -dividend;
			sign = 1;
		}

		if (divisor < 0)
		{
			divisor = -divisor;
			sign = sign != 0 ? 0 : 1;
		}

		// Larger dividends need more precision traded away to avoid overflow
		int shift = 0;

		// Larger dividends give up low bits; dividend << (12-shift) is taken in long, so it cannot
		// overflow.
		if (dividend > 413695)
			shift = 3;

		if (dividend > 4100095)
			shift = 4;

		if (dividend > 8257535)
			shift = 6;

		if (dividend > 32833535)
			shift = 8;

		if (dividend > 132120575)
			shift = 10;

		// Apply the bits needed and execute it
		if (shift > 0)
		{
			int half = 1 << (shift - 1);
			dividend += half;
			divisor += half;
		}

		int quot = (int) (((long) dividend << (FP_SHIFT - shift)) / (divisor >> shift));
		return sign != 0 ? -quot : quot;
	}

	/** Multiplies one value by another. */
	public static int multiply(int op1, int op2)
	{
		// Check for trivial cases
		if ((op1 & FP_MASK) == 0)
		{
			// Whole-number operands need no fractional cross terms.
			return (op1 >> FP_SHIFT) * op2;
		}
		else if ((op2 & FP_MASK) == 0)
		{
			return op1 * (op2 >> FP_SHIFT);
		}

		// Avoid overflow
		int shift = 0;
		int sign = (op1 < 0 && op2 > 0) || (op1 > 0 && op2 < 0) ? 1 : 0;
		op1 = op1 < 0 ? -op1 : op1;
		op2 = op2 < 0 ? -op2 : op2;

		if (op1 > 413695 || op2 > 413695)
			shift = 2;

		if (op1 > 4100095 || op2 > 4100095)
			shift = 4;

		if (op1 > 41025535 || op2 > 41025535)
			shift = 6;

		if (shift > 0)
		{
			int half = 1 << (shift - 1);
			op1 += half;
			op2 += half;
		}

		// Use inline expressions BUT check for overflow
		int a1 = (op1 >> FP_SHIFT) * (op2 >> FP_SHIFT) << FP_SHIFT;
		int a2 = (op1 & FP_MASK) * (op2 & FP_MASK) >> FP_SHIFT;
		int a3 = ((op1 & ~(FP_MASK)) >> shift) * ((op2 & FP_MASK) >> shift) >> (FP_SHIFT - (shift << 1));
		int a4 = ((op1 & FP_MASK) >> shift) * ((op2 & ~(FP_MASK)) >> shift) >> (FP_SHIFT - (shift << 1));
		int result = a1 + a2 + a3 + a4;

		// A negative magnitude means the sum wrapped past int range.
		if (result < 0)    // check for overflow
			throw new ArithmeticException("Overflow");    // trigger an exception

		return sign != 0 ? -result : result;
	}
}
