// A stand-in for the chart library's IChartData, not the product: the rows and columns a chart draws.
package com.infragistics.ultrachart.data;

public interface IChartData
{
    String getRowLabel(int row);
}
