package com.npc.lib;

/**
 * Stand-in for the outside SMS billing library, which no package registry serves. It sends no
 * message and never takes money: pay() always answers NOT_PAID (-1), isLimit() is false, and
 * prepay keeps the price given for an item, which getPrice answers.
 */
public final class SMSLib
{
	public static final int NOT_PAID = -1;
	
	private int item = -1, price;
	
	public boolean isLimit()
	{
		return false;
	}
	
	/** Keeps the price of the item about to be paid for. */
	public boolean prepay(int item, int price)
	{
		this.item = item;
		this.price = price;
		return true;
	}
	
	public int pay()
	{
		return NOT_PAID;
	}
	
	/** The price prepay gave this item, or 0. */
	public int getPrice(int item)
	{
		return item == this.item ? price : 0;
	}
}
