// A stand-in for the chart library's IColorModel, not the product: picks the colors a chart draws its data in.
package com.infragistics.ultrachart.core.colormodel;

import com.infragistics.ultrachart.data.IChartData;

import java.awt.Color;

public interface IColorModel
{
    Color getFillColor(int row, int column, double value);

    Color getOutlineColor(int row, int column, double value);

    void setData(IChartData data);
}
