/*
 * Represents a half-open float range, left included and right excluded, with tests for whether a
 * value falls inside and whether two ranges overlap.
 */
package com.pelrano.forfitting2.model.measures;

public class CategoryInterval 
{
	private float left, right; // Intervalo cerrado-abierto
	
	public CategoryInterval(float left, float right)
	{
		assert left <= right;
		this.left = left;
		this.right = right;
	}
	
	public float getLeft()
	{
		return left;
	}
	
	public float getRight()
	{
		return right;
	}
	
	public boolean intersects(CategoryInterval b)
	{
		// The right ends are open, so [0, 1) and [1, 2) do not intersect.
		return (b.left < right && b.left >= left) || (left < b.right && left >= b.left);
	}
	
	/**
	 * For [18.5, 25), the value 18.5 is inside and 25 is not.
	 */
	public boolean isInInterval(float val)
	{
		return val>=left && val<right;
	}
	
	@Override
	public String toString()
	{
		return "[" + left + ", " + right + "]";
	}
}
