/*
 * Groups a hero name with its card list.
 */
package com.galleto.arenaassistant.domain;

import java.util.ArrayList;
import java.util.List;

public class Hero {

	public String heroName; 
	public List<Card> cards; 

	public Hero() {
		cards = new ArrayList<Card>();
		heroName = "";
	}

	public Hero(String heroName) {
		this.heroName = heroName;
		cards = new ArrayList<Card>();
	}

	/**
	 * Keeps the caller's list rather than copying it, so later changes to that list show up here.
	 */
	public Hero(String heroName, List<Card> cards) {
		this.heroName = heroName;
		this.cards = cards;
	}

}
