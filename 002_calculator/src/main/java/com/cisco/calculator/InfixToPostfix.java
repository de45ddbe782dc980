package com.cisco.calculator;

import com.cisco.util.Debugger;

import java.util.EmptyStackException;
import java.util.Stack;

public class InfixToPostfix {
	/** WARNING: DO NOT CHECK FOR VALIDITY OF EQUATION! */
	public static String toPostfix(String line) throws EmptyStackException, StringIndexOutOfBoundsException {
		Debugger.print(4, "Infix: " + line);
		
		// The sentinel '!' is not numeric, so the number loop stops at the end of input.
		StringBuffer temp = new StringBuffer(line); //Terminate string with an illegal char
		temp.append('!');
		line = temp.toString();
		
		StringBuffer post = new StringBuffer(); //Store postfix equation

		Stack operator = new Stack();	// Stack of operators
		
		//Loop to read through the string
		for (int i = 0; i < line.length(); i++) {
			if (CheckInfix.isNumeric(line.charAt(i))) {
				while (CheckInfix.isNumeric(line.charAt(i))) {
					post.append(line.charAt(i)); // append number to line
					if(i < line.length())
						i++;
				}
				// A comma ends each operand for EvalPostfix. Operators popped at the end get none.
				post.append(',');
			}
			
			//Push character onto stack
			switch(line.charAt(i)) {
			case '(':
				operator.push(new Character(line.charAt(i))); // Push
				break;
			case ')':
				// top gives 'c' on an empty stack, so an unmatched ')' makes pop throw
				// EmptyStackException.
				while (top(operator).charValue() != '(') {
					post.append(((Character) operator.pop()).charValue());
					post.append(",");
				}
				((Character) operator.pop()).charValue(); //Discard opening '('
				break;
			case '+':
			case '-':
				while (!operator.empty() && top(operator).charValue() != '(') {
					post.append(((Character) operator.pop()).charValue());
					post.append(",");
				}
				operator.push(new Character(line.charAt(i)));
				break;
			case 'x':
			case '\u00f7':
			case '^':
				// x and ÷ share one precedence and ^ binds tighter; each pops left to right, e.g.
				// "2+3x4" gives "2,3,4,x+" and "2x3^2" gives "2,3,2,^x".
				while (top(operator).charValue() == '^' || (line.charAt(i) != '^' && (top(operator).charValue() == 'x' || top(operator).charValue() == '\u00f7'))) {
					post.append(((Character) operator.pop()).charValue());
					post.append(",");
				}
				operator.push(new Character(line.charAt(i)));
				break;
			}
		}
		
		//Pop off unprocessed characters
		while (!operator.empty()) 
		{
			post.append(((Character) operator.pop()).charValue());
		}
		
		Debugger.print(4, "Postfix: " + post.toString());
		return post.toString();
	}

	public static Character top(Stack s) {
		if (s.empty())
			return new Character('c'); // c = bad character
		return (Character) s.peek();
	}
}
