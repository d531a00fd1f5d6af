/*
 * Pairs a card with how many copies of it a deck holds.
 */
package com.galleto.arenaassistant.domain;

public class CardInDeck {
	
	public Card card;
	public int count;
	
	public CardInDeck() {}
}
