/*
 * Holds one arena run as a Sugar ORM record, so each public field is stored as a column and the
 * class inherits the record's save and delete methods.
 */
package com.galleto.arenaassistant.domain;

import com.orm.SugarRecord;

public class ArenaRun extends SugarRecord<ArenaRun> {
	
	public String classification;
	public String deckDetail;
	public String gamesDetail;
	public String dateCreated;
	public String notes;
	/**
	 * Wins and rewards are kept as text, so callers must parse them before doing arithmetic.
	 */
	public String totalWins;
	public String gold;
	public String dust;
	public String plainCard;
	public String goldenCard;
	public String packs;

	public ArenaRun() { }
	
	public ArenaRun(String classification, String deckDetail, String gamesDetail, String dateCreated, String notes, String totalWins, String gold, String dust, String plainCard, String goldenCard, String packs) {
		this.classification = classification;
		this.deckDetail = deckDetail;
		this.gamesDetail = gamesDetail;
		this.dateCreated = dateCreated;
		this.notes = notes;
		this.totalWins = totalWins;
		this.gold = gold;
		this.dust = dust;
		this.plainCard = plainCard;
		this.goldenCard = goldenCard;
		this.packs = packs;
	}
}
