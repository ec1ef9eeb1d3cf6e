/*
 * Plain holder for two multiplication factors and a division factor; each double stays 0.0 until
 * its setter runs, and nothing here combines them.
 */
package com.pelmevel.util;

public class YFCCurrencyConversionFactors {
	
	private double multiplicationFactor1;
	private double multiplicationFactor2;
	private double divisionFactor;

	/**
	 * Leaves all three factors at 0.0.
	 */
	public YFCCurrencyConversionFactors() 
	{
	}

	public double getMultiplicationFactor1() 
	{ 
		return multiplicationFactor1;
	}
	
	public double getMultiplicationFactor2() 
	{ 
		return multiplicationFactor2;
	}
	
	public double getDivisionFactor() 
	{
		return divisionFactor;
	}

	public void setMultiplicationFactor1(double value) 
	{ 
		multiplicationFactor1 = value;
	}
	
	public void setMultiplicationFactor2(double value) 
	{ 
		multiplicationFactor2 = value;
	}
	
	public void setDivisionFactor(double value) 
	{
		divisionFactor = value;
	}
}
