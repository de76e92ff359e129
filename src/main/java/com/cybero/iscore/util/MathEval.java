/*
 * Parses and evaluates an expression in one pass by recursive descent. parseSum handles + and -,
 * parseProduct handles * and /, and parseUnary handles signs, parentheses, numbers and symbols, so
 * * and / bind tighter and each level is left-associative. All methods share the cursor m_pos over
 * m_expr, which evaluate resets, while symbol values set with setSymbolValue persist across calls.
 */
package com.cybero.iscore.util;

import java.util.HashMap;

/**
 * Small evaluator for the stat formulas: numbers, symbols (letters, digits and _), + - * /,
 * unary minus and parentheses. Division follows IEEE doubles, so x/0 gives Infinity and 0/0 NaN.
 * An unknown symbol or bad syntax throws IllegalArgumentException.
 */
public class MathEval
{
	private HashMap<String, Double> m_symbols = new HashMap<String, Double>();
	private String m_expr;
	private int m_pos;

	public MathEval()
	{
	}

	public void setSymbolValue(double value, String name)
	{
		m_symbols.put(name, value);
	}

	public double evaluate(String expression)
	{
		m_expr = expression;
		m_pos = 0;
		double v = parseSum();
		skipSpaces();
		// Leftover input is an error; e.g. "1 2" stops after 1 and throws at '2'.
		if ( m_pos < m_expr.length() )
			throw new IllegalArgumentException("Unexpected '" + m_expr.charAt(m_pos) + "' in " + m_expr);
		return v;
	}

	private double parseSum()
	{
		double v = parseProduct();
		while ( true )
		{
			// The loop keeps left associativity: "8-3-2" gives (8-3)-2 = 3.
			if ( take('+') )
				v += parseProduct();
			else if ( take('-') )
				v -= parseProduct();
			else
				return v;
		}
	}

	private double parseProduct()
	{
		double v = parseUnary();
		while ( true )
		{
			if ( take('*') )
				v *= parseUnary();
			else if ( take('/') )
				v /= parseUnary();
			else
				return v;
		}
	}

	private double parseUnary()
	{
		if ( take('-') )
			return -parseUnary();
		if ( take('+') )
			return parseUnary();
		if ( take('(') )
		{
			double v = parseSum();
			if ( !take(')') )
				throw new IllegalArgumentException("Missing ')' in " + m_expr);
			return v;
		}
		skipSpaces();
		int start = m_pos;
		// A leading digit or dot makes a number, so a symbol can't start with a digit; "1.2.3"
		// makes parseDouble throw NumberFormatException.
		if ( m_pos < m_expr.length() && (Character.isDigit(m_expr.charAt(m_pos)) || m_expr.charAt(m_pos) == '.') )
		{
			while ( m_pos < m_expr.length() && (Character.isDigit(m_expr.charAt(m_pos)) || m_expr.charAt(m_pos) == '.') )
				m_pos++;
			return Double.parseDouble(m_expr.substring(start, m_pos));
		}
		while ( m_pos < m_expr.length() && (Character.isLetterOrDigit(m_expr.charAt(m_pos)) || m_expr.charAt(m_pos) == '_') )
			m_pos++;
		// Nothing consumed, as for an empty expression or a stray ')', means a value was missing.
		if ( start == m_pos )
			throw new IllegalArgumentException("Value expected at " + m_pos + " in " + m_expr);
		Double v = m_symbols.get(m_expr.substring(start, m_pos));
		if ( v == null )
			throw new IllegalArgumentException("Unknown symbol " + m_expr.substring(start, m_pos));
		return v;
	}

	private boolean take(char c)
	{
		skipSpaces();
		if ( m_pos < m_expr.length() && m_expr.charAt(m_pos) == c )
		{
			m_pos++;
			return true;
		}
		return false;
	}

	private void skipSpaces()
	{
		while ( m_pos < m_expr.length() && Character.isWhitespace(m_expr.charAt(m_pos)) )
			m_pos++;
	}
}
