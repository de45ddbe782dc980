/*
 * Validates an infix expression in one left-to-right pass and returns an "ERROR: ..." message or
 * "0" when every rule passes. Each accepted character is pushed as a one-character string so the
 * next operator can see what preceded it, while paren depth and operator/operand counters drive
 * the final checks.
 */
package com.cisco.calculator;

import com.cisco.util.Debugger;

import java.util.EmptyStackException;
import java.util.Stack;

public class CheckInfix 
{	
	public static String check(String line) throws EmptyStackException 
	{
		String temp = " ";
		Stack op = new Stack();
		int numParens = 0;
		int numOps = 0;
		int numOperands = 1;
		boolean legalStart = false;

		if (line.indexOf("..") != -1) 
		{
			return "ERROR: Too many decimals";
		}
		if (line.indexOf("\u2013\u2013") != -1) 
		{
			return "ERROR: Too many negative signs";
		}

		for (int i = 0; i < line.length(); i++) 
		{
			for (; i < line.length() && line.charAt(i) == ' '; i++);
			if (i == line.length())
				break;

			if (isNumeric(line.charAt(i))) 
			{
				legalStart = true;

				if (numOps > 0)
					numOperands++;
			}

			else if (isOperator(line.charAt(i))) 
			{
				numOps++;

				if (!legalStart)
					return "ERROR: Illegal start of expression";

				if (op.empty()) 
					return "ERROR: Adjacent operators";

				// An operator directly after another, as in "2+x3", is rejected because the stack
				// top is '+'.
				if (isOperator( top(op).charAt(0) ) )
					return "ERROR: Adjacent operators";
			}

			else if (line.charAt(i) == '(') 
			{
				// A '(' right after ')' or a digit, as in "2(3)", is rejected, so implicit
				// multiplication is refused.
				if (i > 0 && (line.charAt(i - 1) == ')' || isNumeric(line.charAt(i - 1)))) 
				{
					return "ERROR: Illegal use of paren(s)";
				}
				numParens++;
				numOperands++;
			}

			else if (line.charAt(i) == ')') 
			{
				if (line.length() > i + 1 && (line.charAt(i + 1) == '(' || isNumeric(line.charAt(i + 1)))) 
				{
					return "ERROR: Illegal use of paren(s)";
				}
				
				numOperands++;

				if (numParens == 0)
					return "ERROR: Missing paren(s)";
				
				numParens--;
			}
			
			else
				return "ERROR: Invalid character(s)";

			// Turns the one-space temp into the current character, pushes a copy, then resets it
			// to a space.
			temp = temp.replace(' ', line.charAt(i));
			op.push(new String(temp));
			temp = temp.replace(line.charAt(i), ' ');
		}

		if (numParens > 0)
			return "ERROR: Missing paren(s)";
		
		// For example, "(2)" counts 1+1+1 = 3 operands with no operator.
		if (numOps == 0 && numOperands > 1) 
		{
			return "ERROR: No operators";
		}
		
		Debugger.print(4, "Ops: " + numOps + " Operands: " + numOperands);

		return "0";
	}

	/**
	 * Returns "!" on an empty stack so callers can use charAt(0) unchecked.
	 */
	private static String top(Stack s) {
		if (s.empty()) {
			return new String("!");
		}
		return (String) s.peek();
	}

	public static boolean isNumeric(char ch) 
	{
		if (ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5' || ch == '6' || ch == '7' || ch == '8'
				|| ch == '9' || ch == '0' || ch == '.' || ch == 'E' || ch == '\u2013')
			return true;
		else
			return false;
	}

	public static boolean isOperator(char ch) 
	{
		if (ch == '^' || ch == 'x' || ch == '\u00f7' || ch == '+' || ch == '-')
			return true;
		else
			return false;
	}
}
