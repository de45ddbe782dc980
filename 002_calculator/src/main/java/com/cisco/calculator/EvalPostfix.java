/*
 * Evaluates a postfix string of comma-terminated tokens, as built by InfixToPostfix, on a stack of
 * Double values and returns the single result. Each number is parsed as it is read, and each
 * operator pops its right then left operand and pushes the result. Division by zero, non-finite
 * results and unsupported exponents raise IllegalArgumentException.
 */
package com.cisco.calculator;

import java.util.Stack;

public class EvalPostfix {
	/** WARNING: DO NOT CHECK FOR VALIDITY OF EQUATION! */
	public static double getResult(String line) {
		double x, y; // For operations

		// Stack for evaluation
		Stack operator = new Stack();

		// Loop through and perform operation
		for (int i = 0; i < line.length(); i++) {
			if (CheckInfix.isNumeric(line.charAt(i))) {
				// The char argument only sets the buffer's capacity; the loop appends every
				// character, the first included, up to the ',' ending the number.
				StringBuffer number = new StringBuffer(line.charAt(i)); // Obtain
																		// value
				while (line.charAt(i) != ',') {
					if (line.charAt(i) == '\u2013') {
						number.append('-');
						i++;
					} else
						number.append(line.charAt(i++));
				}

				operator.push(new Double(Double.parseDouble(number.toString()))); // push
																					// operand
			}
			// After a number, i sits on its ',' terminator, which matches no case; x is the right
			// operand and y the left, so "8,2,-" gives 6.
			switch (line.charAt(i)) {
			case '-':
				x = ((Double) operator.pop()).doubleValue();
				y = ((Double) operator.pop()).doubleValue();
				x = y - x;
				operator.push(new Double(x));
				break;
			case 'x':
				x = ((Double) operator.pop()).doubleValue();
				y = ((Double) operator.pop()).doubleValue();
				x = y * x;
				operator.push(new Double(x));
				break;
			case '\u00f7': // division sign
				x = ((Double) operator.pop()).doubleValue();
				y = ((Double) operator.pop()).doubleValue();
				if (x == 0)
					throw new IllegalArgumentException("Divide by zero");
				else
					x = y / x;
				operator.push(new Double(x));
				break;
			case '+':
				x = ((Double) operator.pop()).doubleValue();
				y = ((Double) operator.pop()).doubleValue();
				x = y + x;
				operator.push(new Double(x));
				break;
			case '^': {
				x = ((Double) operator.pop()).doubleValue();
				y = ((Double) operator.pop()).doubleValue();
				double answer;
				// Only an exponent of exactly .5 is taken as a square root; other fractions fail
				// in pow.
				if (x == .5) {
					answer = Math.sqrt(y);
				} else if (x < 0) {
					answer = 1 / pow(y, x * (-1));
				} else if (x == 0) {
					answer = 1;
				} else {
					answer = pow(y, x);
				}
				operator.push(new Double(answer));
				break;
			}
			}
		}
		if (((Double) operator.peek()).doubleValue() >= Double.MAX_VALUE || ((Double) operator.peek()).isInfinite()|| ((Double) operator.peek()).isNaN()) 
		{
			throw new IllegalArgumentException("Overflow");
		} 
		else {
			return ((Double) operator.pop()).doubleValue();
		}
	}

	private static double pow(double x, double y) 
	{
		double base = x;
		boolean negative = false;

		if (y > 9999999) 
		{
			throw new IllegalArgumentException("Exponent too large");
		}
		if (!Double.toString(y).endsWith(".0") && Double.toString(y).indexOf("E") == -1 )
		{
			throw new IllegalArgumentException("Exponent must be an integer");
		}

		if (x == 1) 
		{
			return base;
		} 
		else if (x < 0)
		{
			x = Math.abs(x);
			base = x;
			negative = (y % 2 == 1); // an odd power keeps the sign
		}

		// Multiplies y-1 times: pow(-2,3) sets base 2 and negative true, then goes 4, 8 and
		// returns -8.
		for (int i = 1; i < y; i++) // Iterative approach
		{
			base *= x;
		}
		if (base == Double.POSITIVE_INFINITY || base == Double.NEGATIVE_INFINITY || Double.isNaN(base)) 
		{
			throw new IllegalArgumentException("Exponent too large");
		}
		
		return negative ? -base : base;
	}
}
