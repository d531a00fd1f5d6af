/*
 * Records one game's opponent, whether it was won and whether it was played first.
 */
package com.galleto.arenaassistant.domain;

public class Game {

	public String opponent;
	public boolean isWin;
	public boolean isFirst;
	
	public Game() {
		
	}
	
}
