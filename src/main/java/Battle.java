/*
 * Runs the enemy side of a vertically scrolling stage and draws every sprite on it. initEntities
 * fills each row of the chosen level's layout table with a random facing, a base screen position,
 * health and cleared counters. drawEntities is then called once per frame. For each living enemy
 * in view it calls updateBlocking to set the shared canMove flags from nearby tiles and the hero,
 * moveEntity to step in the first open direction, and checkHit to apply hero attacks, body contact
 * and the enemy's own attack roll. Visible enemies, the hero and any scene sprites are then
 * insertion-sorted by screen y and drawn back to front. drawPlayer, drawPlayerPose and drawAttack
 * step the hero's walk, charge, attack and death animations through MainCanvas flags.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle
{
	Image playerImage = null;
	/**
	 * Horizontal tile pitch for an enemy's base x in initEntities. Vertical placement and the tile
	 * lookups in updateBlocking use MapRenderer.TILE_SIZE instead.
	 */
	int tileSize = 24;
	/**
	 * Static, so the static attack state and every instance agree on which sprite set, frame table
	 * and hit test apply. loadPlayerImage sets it, and it indexes playerFrames, frameSets,
	 * chargeOffsets and maxHealth.
	 */
	static int playerType = 0;
	/**
	 * Index into walkFrames. drawPlayer advances it before drawing, so starting at 1 makes the
	 * first walk frame walkFrames[2].
	 */
	int frameIndex = 1;
	int spawnCount = 0;
	Image enemyImage02 = null;
	Image enemyImage01 = null;
	Image enemyImage03 = null;
	/**
	 * Filled by loadImages and indexed by enemy type minus one, the same index used for enemyStats
	 * and enemyFrameSizes.
	 */
	Image enemyImages[] = new Image[3];
	int attacking = 0;
	/**
	 * The level whose layout table moveEntity, checkHit, updateBlocking and drawEntityFrame read;
	 * initEntities sets it. drawEntities indexes by its own lvl argument, so the two must name the
	 * same level for a row number to mean the same enemy in both.
	 */
	byte levelIndex;
	/**
	 * Loaded by drawPlayer when the last life is spent. A failed load is swallowed and leaves the
	 * previous value.
	 */
	Image gameOverImage = null;
	/**
	 * Each row is one enemy. Columns 0 and 1 are its map row and column and column 2 is its type,
	 * 1 to 3. initEntities fills the rest: 3 facing, 4 and 5 accumulated x and y movement, 6 state
	 * (0 standing, 1 walking, 2 attacking, 3 dying), 7 health, 8 walk frame, 9 and 10 base screen
	 * x and y, 11 pause counter, 12 attack step, 13 hit-flash flag, 14 death blink counter. Health
	 * below zero takes the row out of play.
	 */
	int level1Layout[][] =
	{
		{
			0, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			5, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			5, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			8, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			13, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			20, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Same fifteen-column row layout as level1Layout, read and written through levelLayouts.
	 */
	int level2Layout[][] =
	{
		{
			0, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			13, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 7, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	int level3Layout[][] =
	{
		{
			0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			3, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			13, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			20, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			21, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			22, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			23, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	int level4Layout[][] =
	{
		{
			1, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			3, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			3, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			3, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			5, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			8, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 5, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 4, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 3, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			20, 6, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			21, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			22, 0, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	int level5Layout[][] =
	{
		{
			1, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			3, 6, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			5, 6, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			8, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 6, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 1, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			13, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 1, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 1, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 7, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			20, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			21, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			22, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	int level6Layout[][] =
	{
		{
			0, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			5, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			14, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			19, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	int level7Layout[][] =
	{
		{
			0, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			0, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			1, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			2, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			3, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			4, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			6, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			7, 5, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			8, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			9, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			10, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			11, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			12, 5, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			13, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			15, 3, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 2, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			16, 4, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			17, 3, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 2, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 }, {
			18, 4, 3, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0 } };
	int unusedLayout[][] =
	{
		{
			1, 4, 3, 0, 0, 0, 0, 0 }, {
			2, 3, 2, 0, 0, 0, 0, 0 }, {
			2, 5, 2, 0, 0, 0, 0, 0 }, {
			5, 3, 2, 0, 0, 0, 0, 0 }, {
			5, 4, 2, 0, 0, 0, 0, 0 }, {
			6, 5, 1, 0, 0, 0, 0, 0 }, {
			7, 4, 1, 0, 0, 0, 0, 0 }, {
			8, 3, 1, 0, 0, 0, 0, 0 }, {
			9, 2, 2, 0, 0, 0, 0, 0 }, {
			10, 3, 3, 0, 0, 0, 0, 0 }, {
			11, 2, 1, 0, 0, 0, 0, 0 }, {
			12, 3, 2, 0, 0, 0, 0, 0 }, {
			12, 5, 2, 0, 0, 0, 0, 0 }, {
			13, 4, 1, 0, 0, 0, 0, 0 }, {
			15, 2, 1, 0, 0, 0, 0, 0 }, {
			15, 3, 1, 0, 0, 0, 0, 0 }, {
			15, 4, 1, 0, 0, 0, 0, 0 }, {
			16, 4, 1, 0, 0, 0, 0, 0 }, {
			16, 5, 1, 0, 0, 0, 0, 0 } };
	/**
	 * Rows are width, height, source x and source y in attackImage, the order drawClippedImage
	 * takes them after the destination. For player types 0 and 1, rows 0 to 5 are projectile
	 * frames paired per charge tier, picked as chargeLevel / 22 * 2 + attackStep. Rows 6 and 7 are
	 * the two spark pieces.
	 */
	static int attackFrames0[][] =
	{
					/* 攻击 */
		{
			17, 36, 137, 0
		},
		{
			32, 18, 113, 105
		},
		{
			28, 59, 85, 55
		},
		{
			47, 25, 112, 80
		},
		{
			34, 70, 0, 70
		},
		{
			81, 28, 56, 0
		},
		{
			6, 6, 85, 114
		},
		{
			4, 6, 91, 114
		},};
	static int attackFrames1[][] =
	{
					/* 攻击 */
		{
			17, 36, 155, 0
		},
		{
			32, 18, 145, 105
		},
		{
			28, 59, 56, 55
		},
		{
			47, 25, 112, 55
		},
		{
			34, 70, 0, 0
		},
		{
			81, 28, 56, 27
		},
		{
			6, 6, 75, 114
		},
		{
			4, 6, 81, 114
		},};
	/**
	 * For player types 2 and 3, rows 0 and 1 alternate as the stacked attack pieces in drawAttack
	 * and drawPlayerPose. Rows 2 and 3 are the spark pieces that drawPlayer picks at random.
	 */
	static int attackFrames2[][] =
	{
					/* 攻击 */
		{
			23, 34, 34, 54
		},
		{
			23, 34, 34, 90
		},
		{
			6, 6, 56, 115
		},
		{
			4, 6, 61, 115
		},};
	static int attackFrames3[][] =
	{
					/* 攻击 */
		{
			10, 48, 33, 0
		},
		{
			9, 43, 43, 0
		},
		{
			6, 6, 65, 114
		},
		{
			4, 6, 71, 114
		},};
	/**
	 * Indexed by playerType. The spark code in drawPlayer relies on the spark pieces being the
	 * last two rows of each set.
	 */
	static int frameSets[][][] =
	{
		attackFrames0, attackFrames1, attackFrames2, attackFrames3
	};
	/**
	 * Matches the row count of each entry of frameSets, in the same order.
	 */
	int frameCounts[] =
	{
		8, 8, 4, 4
	};
	/**
	 * Static sheet shared by projectiles, charge pieces and sparks. Loaded by loadImages.
	 */
	static Image attackImage = null;
	/**
	 * Rows are width, height, source x and source y in attackEffectImage. Row (type - 1) * 3 +
	 * facing, so rows 0 to 8, is an enemy's attack burst. Row 9 is the hit flash drawn over a
	 * struck enemy or the hero.
	 */
	short effectRegions[][] =
	{
		{
			11, 29, 46, 0
		},
		{
			11, 29, 46, 29
		},
		{
			11, 23, 46, 58
		},
		{
			15, 15, 30, 32
		},
		{
			15, 15, 30, 47
		},
		{
			15, 15, 30, 62
		},
		{
			36, 32, 0, 0
		},
		{
			26, 39, 0, 32
		},
		{
			27, 22, 0, 71
		},
		{
			27, 17, 30, 81
		},};
	Image attackEffectImage = null;
	/**
	 * Indexed by the level number given to initEntities and drawEntities, so level 0 selects
	 * level1Layout.
	 */
	int levelLayouts[][][] =
	{
		level1Layout, level2Layout, level3Layout, level4Layout, level5Layout, level6Layout, level7Layout, unusedLayout
	};
	/**
	 * Indexed by enemy type minus one. initEntities takes column 0 as starting health and
	 * moveEntity takes column 1 as pixels per step. drawEntityFrame takes column 2 as damage to
	 * the hero per strike, checkHit takes column 3 as attack chance before the level bonus, and
	 * drawEntities multiplies column 4 by ten to get frames held.
	 */
	int enemyStats[][] =
	{
		{
			10, 2, 3, 10,  3
		},
		{ // 体力 速度 攻击力 招式发动概率 移动停顿
			20, 6, 4, 20, 2
		},
		{
			40, 4, 5, 30, 1
		}
	};
	/**
	 * The directions one enemy may step in. updateBlocking recomputes them for one enemy and
	 * moveEntity reads them straight after. They are static, so between those calls they hold
	 * whatever the last enemy left.
	 */
	static boolean canMoveUp = true;
	static boolean canMoveDown = true;
	static boolean canMoveLeft = true;
	static boolean canMoveRight = true;
	static boolean startAttack = false;
	/**
	 * Shared between enemies. drawEntities sets it for each living row from the pause counter, and
	 * it gates that row's movement in the same pass.
	 */
	static boolean canAct = true;
	static boolean unusedFlag = false;
	/**
	 * When true and the hero is not dying, drawPlayer draws one row of sparkOffsets per frame. It
	 * is cleared on attack release and when the death sequence starts.
	 */
	boolean showChargeSparks = false;
	/**
	 * The hero action passed to the latest drawEntities call. drawPlayer restores
	 * MainCanvas.heroAction to it while a charge pose is held.
	 */
	byte frameAction = 0;
	int counter = 0;
	/**
	 * Set when an enemy strike lands on the hero. The next drawPlayer call consumes it and draws
	 * the hit flash once.
	 */
	boolean hitFlashPending = false;
	/**
	 * Per level, the number of leading layout rows that may not move down while the hero is above
	 * them. At level 0, rows 0 to 4 are held.
	 */
	byte levelDepth[] =
	{
		5, 7, 8, 6, 6, 6, 12
	};
	/**
	 * Indexed by MainCanvas.menuIndex. checkHit uses column 0 as the damage a touching enemy takes
	 * when contact puts the hero into action 2.
	 */
	int damageTable[][] =
	{
		{
			6, 8, 14, 18
		},
		{
			6, 8, 14, 18
		},
		{
			7, 8, 14, 18
		},
		{
			7, 8, 14, 18
		}
	};
	/**
	 * Projectile damage per charge tier, chargeLevel / 22. Values 0 to 21 give 8, 22 to 43 give 10
	 * and 44 to 65 give 12, so chargeLevel must stay below 66 for this lookup.
	 */
	int attackPower[] =
	{
		8, 10, 12
	};
	/**
	 * Current hero health per slot. Enemy strikes subtract from slot MainCanvas.menuIndex, while
	 * the death handling in drawPlayer refills slot playerType from maxHealth.
	 */
	int playerHealth[] =
	{
		30, 35, 45, 55
	};
	static final int[] maxHealth =
	{
		30, 35, 45, 55
	};
	int entityCount = 0;
	/**
	 * Reallocated on every drawEntities call. Each row holds screen x, screen y and an id, and
	 * rows are kept sorted by y. The id is a layout row, -1 for the hero, or a scene sprite's
	 * third value.
	 */
	int sortedEntities[][] = null;
	/**
	 * Sprite-sheet column for each attack step, indexed by layout column 12. Step 3 also fires the
	 * burst and the damage.
	 */
	int enemyAttackFrames[] =
	{
		2, 1, 0, 3
	};
	/**
	 * Reset to 0 whenever an enemy's attack roll fails.
	 */
	int lastRoll = 0;
	/**
	 * Rows of playerFrames cycled while walking. Row 2 appears twice, so the walk swings 1, 2, 3,
	 * 2.
	 */
	int walkFrames[] =
	{
		1, 2, 3, 2
	};
	/**
	 * Per player type, rows are width, height, source x and source y in playerImage. Row 0 is the
	 * death blink frame, row 2 standing, rows 1 to 3 walking, row 4 the pose body, and rows 5 and
	 * 6 the pieces drawn beside it. Rows 0 to 4 are drawn with source y 0.
	 */
	int playerFrames[][][] =
	{
		{
			{
				21, 29, 0, 0
			},
			{
				12, 29, 27, 0
			},
			{
				14, 29, 42, 0
			},
			{
				13, 29, 59, 0
			},
			{
				17, 29, 75, 0
			},
			{
				9, 16, 92, 0
			},
			{
				9, 13, 92, 16
			}
		},
		{
			{
				21, 30, 0, 0
			},
			{
				13, 30, 25, 0
			},
			{
				14, 30, 41, 0
			},
			{
				11, 30, 59, 0
			},
			{
				17, 30, 75, 0
			},
			{
				9, 16, 92, 0
			},
			{
				9, 14, 92, 16
			}
		},
		{
			{
				22, 32, 0, 0
			},
			{
				12, 32, 25, 0
			},
			{
				13, 32, 41, 0
			},
			{
				14, 32, 58, 0
			},
			{
				11, 32, 76, 0
			},
			{
				7, 10, 88, 2
			},
			{
				2, 11, 90, 13
			}
		},
		{
			{
				22, 36, 0, 0
			},
			{
				15, 36, 24, 0
			},
			{
				13, 36, 40, 0
			},
			{
				18, 36, 56, 0
			},
			{
				11, 36, 75, 0
			},
			{
				4, 27, 88, 6
			},
			{
				4, 27, 88, 6
			}
		}
	};
	/**
	 * Death blink counter for the hero, 0 to 5. drawPlayer resets it when the sequence ends.
	 */
	int deathCounter = 0;
	/**
	 * Each row is a set of x, y offset pairs from the hero's feet for one frame of the spark
	 * burst. Rows hold three or four pieces.
	 */
	byte sparkOffsets[][] =
	{
		{
			-20, -26, -18, -16, 20, -12
		},
		{
			-18, -10, -13, -28, 10, -25, 16, -20
		},
		{
			-13, -20, -2, -30, 16, -18, 18, -30
		},
		{
			-16, -15, -1, -32, 4, -15
		}
	};
	int pendingShot = 1;
	int stepIndex = 2;
	int sparkStep = 0;
	/**
	 * Current frame of the hero's attack. drawAttack draws that frame and then advances it until
	 * it reaches attackSteps. checkHit reads it to choose the hit area.
	 */
	static int attackStep = 0;
	/**
	 * Last attack frame index, set by drawAttack on every frame. It is 1 for player types 0 and 1
	 * and chargeLevel / 22 + 1 for types 2 and 3. It is 0 before the first drawAttack and after a
	 * reset.
	 */
	static int attackSteps = 0;
	/**
	 * Per player type, two x, y offset pairs from the hero. drawPlayerPose places the charge piece
	 * of types 0 and 1 at the second pair, and checkHit uses index 3 as the top of the type 0
	 * second-frame area. Types 2 and 3 are empty; every read in this class sits inside a type 0 or
	 * type 1 branch.
	 */
	int chargeOffsets[][] =
	{
		{
			5, -44, -15, -52
		},
		{
			-5, -44, 15, -52
		},
		new int[0],
		new int[0]
	};
	/**
	 * Screen anchor of the type 0 or 1 projectile. drawAttack draws there and checkHit tests
	 * around it. Type 1's projectile extends left from attackX.
	 */
	static int attackX = 0;
	static int attackY = 0;
	/**
	 * Width and height of one enemy sprite cell, indexed by type minus one. Sheets run animation
	 * frames across and facings down.
	 */
	int enemyFrameSizes[][] =
	{
		{
			27, 30
		},
		{
			16, 26
		},
		{
			27, 34
		}
	};
	boolean isBossLevel = false;

	/**
	 * Runs enemy logic for one frame and draws the stage's sprites. heroX and heroY are the hero
	 * position used in the enemy tests. The hero itself is drawn at MainCanvas.heroX and heroY,
	 * read after MainCanvas.moveHero, so it shows this frame's move.
	 */
	public void drawEntities(Graphics g, int heroX, int heroY, int scrollX,
			int scrollY, byte heroAction, byte unused, byte lvl)
	{
		int offsets[] =
		{
			0, 0
		};
		frameAction = heroAction;
		MapRenderer.sceneSpriteCount = 0;
		if (lvl == 1||lvl == 3||lvl==6)
		{
			// There is one slot per layout row plus one for the hero, and on levels 1, 3 and 6 one
			// per MapRenderer.sceneSprites entry. insertSorted writes at index count, so every
			// inserted item needs its own row.
			sortedEntities = new int[levelLayouts[lvl].length + 1
			+ MapRenderer.sceneSprites.length][3];
		}
		else
		{
			sortedEntities = new int[levelLayouts[lvl].length + 1][3];
		}
		// entityCount is both the number of sorted rows and the next free slot in sortedEntities.
		entityCount = 0;
		int itemSorted = 1;
		for (byte i = 0; i < levelLayouts[lvl].length; i++)
		{
			// Health below zero means the death blink has finished, so the row is never updated or
			// drawn again.
			if (levelLayouts[lvl][i][7] < 0)
			{
				continue;
			}
			if (levelLayouts[lvl][i][7] > 0)
			{
				// While MainCanvas.paused is set, every living enemy is held.
				if(MainCanvas.paused==true)
				{
					canAct = false;
				}
				else 
				{
					// Whenever the x and y offsets sum to a nonzero multiple of 40, column 11
					// counts up while the enemy is held. The offsets do not change while it is
					// held, so the test keeps matching. Example: a type 1 enemy (pause 3) that
					// reaches an offset sum of 40 is held for 30 calls while column 11 goes 1 to
					// 30; the 31st call resets it to 0 and lets the enemy act.
					if ((levelLayouts[lvl][i][5] + levelLayouts[lvl][i][4])!= 0 && Math.abs((levelLayouts[lvl][i][5] + levelLayouts[lvl][i][4]) % 40) == 0) 
					{
						if(levelLayouts[lvl][i][11]==enemyStats[levelLayouts[lvl][i][2]-1][4]*10)
						{
							levelLayouts[lvl][i][11] = 0;
							canAct=true;
						}
						else
						{
							levelLayouts[lvl][i][11]++;
							canAct=false;
						}
					}
					else		
					{
						canAct = true;
					}
				}
			}
			// Rows more than 18 pixels above or below the screen are skipped: no movement, no hit
			// test, no drawing, and no slot in the sort.
			if (levelLayouts[lvl][i][10] + levelLayouts[lvl][i][5] + scrollY < -18
					|| levelLayouts[lvl][i][10] + levelLayouts[lvl][i][5]
					                                                   + scrollY > MainCanvas.SCREEN_H + 18)
			{
				continue;
			}
			if (levelLayouts[lvl][i][7] > 0)
			{
				// Movement starts only when the enemy is at most 2 pixels above the top edge, so
				// enemies just outside view stay put until scrolled in.
				if (levelLayouts[lvl][i][10] + levelLayouts[lvl][i][5] + scrollY >= -2
						&& levelLayouts[lvl][i][10] + levelLayouts[lvl][i][5]
						                                                   + scrollY <= MainCanvas.SCREEN_H + 18
						                                                   && !MainCanvas.paused&&canAct==true)
				{
					// updateBlocking must run first, because it resets and then sets the static
					// canMove flags that moveEntity reads.
					updateBlocking(levelLayouts[lvl][i][9] + levelLayouts[lvl][i][4]
					                                                             + scrollX, levelLayouts[lvl][i][10]
					                                                             				+ levelLayouts[lvl][i][5] + scrollY,
					                                                             				heroX, heroY, scrollX, scrollY, i);
					offsets = moveEntity(i);
					levelLayouts[lvl][i][4] = offsets[0];
					levelLayouts[lvl][i][5] = offsets[1];
				}
				if (!MainCanvas.paused)
				{
					// Hit testing also runs for enemies not yet far enough into view, or held by
					// their pause.
					checkHit(levelLayouts[lvl][i][9] + levelLayouts[lvl][i][4]
					                                                       + scrollX, levelLayouts[lvl][i][10]
					                                                       				+ levelLayouts[lvl][i][5] + scrollY, heroX,
					                                                       				heroY, scrollX, scrollY, i);
				}
				else 
				{
					// While paused, the enemy is shown standing and its attack step is cleared, so
					// an interrupted attack restarts from step 0.
					levelLayouts[lvl][i][6] = 0;
					levelLayouts[lvl][i][12] = 0;
				}
				// Shadow under the enemy, taken from MapRenderer.itemImage. Type 2 uses another
				// region, centred on x and raised by its own height.
				if (levelLayouts[lvl][i][2] != 2)
				{
					MainCanvas.drawClippedImage(g, levelLayouts[lvl][i][9]
					    + levelLayouts[lvl][i][4] + scrollX - 10, levelLayouts[lvl][i][10]
					         + levelLayouts[lvl][i][5] + scrollY - 4, MapRenderer.itemImage,
					         96, 0, MapRenderer.shadowRects[0][2],
					         MapRenderer.shadowRects[0][3], 0);
				}
				else
				{
					MainCanvas.drawClippedImage(g, levelLayouts[lvl][i][9]
					    + levelLayouts[lvl][i][4] + scrollX - 1
					    - MapRenderer.bonusRects[4][0] / 2, levelLayouts[lvl][i][10]
					    	               + levelLayouts[lvl][i][5] + scrollY - 2
					       - MapRenderer.bonusRects[4][1],
					       MapRenderer.itemImage, MapRenderer.bonusRects[4][2],
					       MapRenderer.bonusRects[4][3], MapRenderer.bonusRects[4][0],
					       MapRenderer.bonusRects[4][1], 0);
				}
			}
			// Rows with health exactly 0 are still inserted, so drawEntityFrame can play their
			// death blink.
			insertSorted(entityCount, levelLayouts[lvl][i][9]
			    + levelLayouts[lvl][i][4] + scrollX, levelLayouts[lvl][i][10]
			    	       + levelLayouts[lvl][i][5] + scrollY, i);
			entityCount++;
		}

		// The hero moves only after checkHit has run for every enemy, each of which may clear
		// MainCanvas movement flags for this frame.
		if (!MainCanvas.paused)
		{
			MainCanvas.moveHero();
		}
		MainCanvas.drawClippedImage(g, MainCanvas.heroX - 11,
		    MainCanvas.heroY - 4, MapRenderer.itemImage, 96,
		    MapRenderer.shadowRects[1][1],
		    MapRenderer.shadowRects[1][2], MapRenderer.shadowRects[1][3], 0);
		// Id -1 marks the hero for the draw loop below.
		insertSorted(entityCount, MainCanvas.heroX,
				MainCanvas.heroY, -1);
		entityCount++;

		if(lvl ==1||lvl==3||lvl==6)
			for (int i = 0; i < MapRenderer.sceneSprites.length; i++)
			{
				// Scene sprites whose third value is 0 are left out of the sort.
				if(MapRenderer.sceneSprites[i][2]!=0)
				{
					insertSorted(entityCount, MapRenderer.sceneSprites[i][0],
							MapRenderer.sceneSprites[i][1], MapRenderer.sceneSprites[i][2]);
					entityCount++;
				}
			}

		// Drawing in ascending y paints sprites nearer the screen bottom last, on top. An id >= 0
		// is an enemy's layout row. Ids -2 and -3 come from MapRenderer.sceneSprites and go to
		// drawSceneSprite. Any other negative id, such as the hero's -1, draws the player.
		for (int i = 0; i < entityCount; i++)
		{
			if (sortedEntities[i][2] >= 0)
			{
				drawEntityFrame(g, sortedEntities[i][0], sortedEntities[i][1],
						levelLayouts[lvl][sortedEntities[i][2]][3],
						levelLayouts[lvl][sortedEntities[i][2]][2],
						(byte) sortedEntities[i][2],
						levelLayouts[lvl][sortedEntities[i][2]][6], heroAction, heroX,
						heroY);
			}
			else if (sortedEntities[i][2] != -2&&sortedEntities[i][2] != -3)
			{
				drawPlayer(g, sortedEntities[i][0], sortedEntities[i][1],
						MainCanvas.heroAction);
			}
			else 
			{
				MapRenderer.drawSceneSprite(g, sortedEntities[i][0],
						sortedEntities[i][1], sortedEntities[i][2]);
			}
		}
	}

	/**
	 * One insertion-sort step on sortedEntities by ascending y. Rows 0 to count - 1 must already
	 * be sorted. The new entry goes in at slot count and is swapped down, recursively, while the
	 * row before it has a larger y. Example: with y values 10 and 30 stored, inserting y 20 at
	 * count 2 moves 30 to slot 2 and writes 20 to slot 1; the recursive call stops because 10 is
	 * not greater than 20.
	 */
	public void insertSorted(int count, int x, int y, int i)
	{
		if (count == 0)
		{
			sortedEntities[0][0] = x;
			sortedEntities[0][1] = y;
			sortedEntities[0][2] = i;
		}
		else
		{
			// Strictly greater, so an entry whose y equals its neighbour's stays after it and
			// insertion order holds for ties.
			if (sortedEntities[count - 1][1] > y)
			{
				sortedEntities[count][0] = sortedEntities[count - 1][0];
				sortedEntities[count][1] = sortedEntities[count - 1][1];
				sortedEntities[count][2] = sortedEntities[count - 1][2];
				sortedEntities[count - 1][0] = x;
				sortedEntities[count - 1][1] = y;
				sortedEntities[count - 1][2] = i;
				// The entry already sits at count - 1. The recursive call either moves it further
				// down or rewrites it in place.
				insertSorted(count - 1, x, y, i);
			}
			else
			{
				sortedEntities[count][0] = x;
				sortedEntities[count][1] = y;
				sortedEntities[count][2] = i;
			}
		}
	}

	/**
	 * Draws one enemy for its state in column 6 and advances that state's counter in the layout
	 * row, so it must be called once per frame for each drawn enemy. x and y are the enemy's feet:
	 * the cell is centred on x and stands on y. The sheet cell is taken from the frame's column
	 * and the facing's row.
	 */
	public void drawEntityFrame(Graphics g, int x, int y, int direction,
			int enemyType, byte i, int movementState, byte heroAction, int heroX,
			int heroY)
	{
		switch (movementState)
		{
		// Standing uses the first column of the sheet.
		case 0:
			MainCanvas.drawClippedImage(g, x - enemyFrameSizes[enemyType - 1][0]
			/ 2, y - enemyFrameSizes[enemyType - 1][1],
			enemyImages[enemyType - 1], 0, direction
			* enemyFrameSizes[enemyType - 1][1],
			enemyFrameSizes[enemyType - 1][0], enemyFrameSizes[enemyType - 1][1],
			0);
			break;
		// Walking alternates columns 1 and 2. A counter of 1 draws column 1 and becomes 2; a
		// counter of 2 draws column 2 and goes back to 1.
		case 1:
			if (levelLayouts[levelIndex][i][8] < 2)
			{
				MainCanvas.drawClippedImage(g, x - enemyFrameSizes[enemyType - 1][0]
				/ 2, y - enemyFrameSizes[enemyType - 1][1],
				enemyImages[enemyType - 1], (Math
				    .abs(levelLayouts[levelIndex][i][8] % 5))
				    * enemyFrameSizes[enemyType - 1][0],
				direction * enemyFrameSizes[enemyType - 1][1],
				enemyFrameSizes[enemyType - 1][0], enemyFrameSizes[enemyType - 1][1],
				0);
				levelLayouts[levelIndex][i][8]++;
			}
			else
			{
				MainCanvas.drawClippedImage(g, x - enemyFrameSizes[enemyType - 1][0]
				/ 2, y - enemyFrameSizes[enemyType - 1][1],
				enemyImages[enemyType - 1], (Math
				    .abs(levelLayouts[levelIndex][i][8] % 5))
				    * enemyFrameSizes[enemyType - 1][0],
				direction * enemyFrameSizes[enemyType - 1][1],
				enemyFrameSizes[enemyType - 1][0], enemyFrameSizes[enemyType - 1][1],
				0);
				levelLayouts[levelIndex][i][8] = 1;
			}
			break;
		// The step in column 12 advances before drawing and wraps after 3. From 0,
		// enemyAttackFrames makes the columns drawn run 1, 0, 3, then 2.
		case 2:
			if (levelLayouts[levelIndex][i][12] < enemyAttackFrames.length - 1)
			{
				levelLayouts[levelIndex][i][12]++;
			}
			else
			{
				levelLayouts[levelIndex][i][12] = 0;
			}
			MainCanvas.drawClippedImage(g, x - enemyFrameSizes[enemyType - 1][0]
			/ 2, y - enemyFrameSizes[enemyType - 1][1],
			enemyImages[enemyType - 1], (Math
			    .abs(enemyAttackFrames[levelLayouts[levelIndex][i][12]] % 5))
			    * enemyFrameSizes[enemyType - 1][0],
			direction * enemyFrameSizes[enemyType - 1][1],
			enemyFrameSizes[enemyType - 1][0], enemyFrameSizes[enemyType - 1][1],
			0);
			// Step 3 is the strike. The burst from effectRegions[(type - 1) * 3 + facing] is
			// drawn, and the hero loses enemyStats[type - 1][2] health from slot
			// MainCanvas.menuIndex. Example: a type 3 enemy deals 5, so a hero at 30 drops to 25.
			if (levelLayouts[levelIndex][i][12] == 3)
			{
				MainCanvas.drawClippedImage(g, x
				    - 2
				    - effectRegions[(levelLayouts[levelIndex][i][2] - 1) * 3
				                    + levelLayouts[levelIndex][i][3]][0] / 2, y
				                    - 6
				                    - effectRegions[(levelLayouts[levelIndex][i][2] - 1)
				                                    * 3 + levelLayouts[levelIndex][i][3]][1] / 2,
				                                    attackEffectImage,
				                                    effectRegions[(levelLayouts[levelIndex][i][2] - 1) * 3
				                                                  + levelLayouts[levelIndex][i][3]][2],
				                                                  effectRegions[(levelLayouts[levelIndex][i][2] - 1) * 3
				                                                                + levelLayouts[levelIndex][i][3]][3],
				                                                                effectRegions[(levelLayouts[levelIndex][i][2] - 1) * 3
				                                                                              + levelLayouts[levelIndex][i][3]][0],
				                                                                              effectRegions[(levelLayouts[levelIndex][i][2] - 1) * 3
				                                        + levelLayouts[levelIndex][i][3]][1], 0);
				// Both branches apply the same rule. A strike that would take health to zero or
				// below sets it to 0, stops MainCanvas.bgmTrack, and starts sound 3 when its
				// getState() returns 1.
				if (enemyType == 3)
				{
					if (playerHealth[MainCanvas.menuIndex]
					                 - enemyStats[levelLayouts[levelIndex][i][2] - 1][2] > 0)
					{
						playerHealth[MainCanvas.menuIndex] -= enemyStats[levelLayouts[levelIndex][i][2] - 1][2];
					}
					else
					{
						playerHealth[MainCanvas.menuIndex] = 0;
						MainCanvas.sounds[MainCanvas.bgmTrack].stop();
						if (MainCanvas.sounds[3].getState() == 1)
						{
							MainCanvas.playSound(3);
						}
					}
					hitFlashPending = true;
				}
				else
				{
					if (playerHealth[MainCanvas.menuIndex]
					                 - enemyStats[levelLayouts[levelIndex][i][2] - 1][2] > 0)
					{
						playerHealth[MainCanvas.menuIndex] -= enemyStats[levelLayouts[levelIndex][i][2] - 1][2];
					}
					else
					{
						playerHealth[MainCanvas.menuIndex] = 0;
						MainCanvas.sounds[MainCanvas.bgmTrack].stop();

						if (MainCanvas.sounds[3].getState() == 1)
						{
							MainCanvas.playSound(3);
						}
					}
					hitFlashPending = true;
				}
			}
			break;
		// Dying is a blink. Column 4 is drawn on counts 0, 2 and 4 and skipped on 1 and 3. On the
		// sixth call health becomes -1, which takes the enemy out of drawEntities.
		case 3:
			if (levelLayouts[levelIndex][i][14] < 5)
			{
				if (Math.abs(levelLayouts[levelIndex][i][14] % 2) == 0)
				{
					MainCanvas.drawClippedImage(g, x
					    - enemyFrameSizes[enemyType - 1][0] / 2, y
					    - enemyFrameSizes[enemyType - 1][1], enemyImages[enemyType - 1],
					    4 * enemyFrameSizes[enemyType - 1][0],
					    direction * enemyFrameSizes[enemyType - 1][1],
					    enemyFrameSizes[enemyType - 1][0],
					    enemyFrameSizes[enemyType - 1][1], 0);
				}
				levelLayouts[levelIndex][i][14]++;
			}
			else
			{
				levelLayouts[levelIndex][i][14] = 0;
				levelLayouts[levelIndex][i][7] = -1;
			}
			break;
		}
		// The hit flash set by checkHit is drawn once above the enemy and then cleared.
		if (levelLayouts[levelIndex][i][13] == 1) 
		{
			MainCanvas.drawClippedImage(g, x - effectRegions[9][0] / 2, y - 10
			    - effectRegions[9][1], attackEffectImage, effectRegions[9][2],
			    effectRegions[9][3], effectRegions[9][0], effectRegions[9][1], 0);
			levelLayouts[levelIndex][i][13] = 0;
		}
	}

	/**
	 * Draws the hero for the given action and advances the hero's animation state. Action 0 is
	 * standing, 1 walking, 2 charging or attacking and 4 death. Any other value draws no body,
	 * only sparks if they are on.
	 */
	public void drawPlayer(Graphics g, int x, int y, byte action)
	{
		if (hitFlashPending)
		{
			MainCanvas.drawClippedImage(g, x - effectRegions[9][0] / 2, y - 10
			    - effectRegions[9][1], attackEffectImage, effectRegions[9][2],
			    effectRegions[9][3], effectRegions[9][0], effectRegions[9][1], 0);
			hitFlashPending = false;
		}
		switch (action)
		{
		case 0:
			MainCanvas.drawClippedImage(g, x - playerFrames[playerType][2][0] / 2,
			    y - playerFrames[playerType][2][1], playerImage,
			    playerFrames[playerType][2][2], 0, playerFrames[playerType][2][0],
			    playerFrames[playerType][2][1], 0);
			break;
		case 1:
			// frameIndex wraps from 3 to 0. From a starting value of 1, the rows drawn go 3, 2, 1,
			// 2.
			if (frameIndex < walkFrames.length - 1)
			{
				frameIndex++;
			}
			else
			{
				frameIndex = 0;
			}
			MainCanvas.drawClippedImage(g, x
			    - playerFrames[playerType][walkFrames[frameIndex]][0] / 2, y
			    - playerFrames[playerType][walkFrames[frameIndex]][1],
			    playerImage, playerFrames[playerType][walkFrames[frameIndex]][2],
			    0, playerFrames[playerType][walkFrames[frameIndex]][0],
			    playerFrames[playerType][walkFrames[frameIndex]][1], 0);
			break;
		case 2:
			// Until the charge starts, the pose is drawn, input stays open, and heroAction returns
			// to the action drawEntities was given.
			if (!MainCanvas.chargeStarted)
			{
				drawPlayerPose(g, x, y, playerType);
				MainCanvas.inputEnabled = true;
				MainCanvas.heroAction = frameAction;
			}
			else
			{
				if (MainCanvas.attackReleased)
				{
					showChargeSparks = false;
					drawAttack(g, x, y, playerType);
				}
				else
				{
					drawPlayerPose(g, x, y, playerType);
					MainCanvas.heroAction = frameAction;
				}
			}
			break;
		// Death clears every charge and attack flag first, so no attack frame carries into the
		// blink, and keeps input off until the sequence ends.
		case 4:
			MainCanvas.chargeStarted = false;
			MainCanvas.attackReleased = false;
			attackStep = 0;
			attackSteps = 0;
			showChargeSparks = false;
			MainCanvas.inputEnabled = false;
			// Row 0 is drawn on counts 0, 2 and 4. The sixth call settles the outcome below.
			if (deathCounter < 5)
			{
				if (Math.abs(deathCounter % 2) == 0)
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][0][0] / 2, y
					    - playerFrames[playerType][0][1], playerImage,
					    playerFrames[playerType][0][2], 0,
					    playerFrames[playerType][0][0],
					    playerFrames[playerType][0][1], 0);
				}
				deathCounter += 1;
			}
			else
			{
				// After five blink frames, if MainCanvas.lives is above zero it is decremented and
				// the hero returns with full health and charge cleared. Otherwise health is refilled,
				// the game-over image is loaded and the state switches to STATE_GAME_OVER.
				if (MainCanvas.lives > 0)
				{
					MainCanvas.lives--;
					MainCanvas.heroAction = 0;
					playerHealth[playerType] = maxHealth[playerType];
					MainCanvas.chargeLevel = 0;
					MainCanvas.inputEnabled = true;
					deathCounter = 0;
					MainCanvas.sounds[3].stop();

					if (MainCanvas.sounds[MainCanvas.bgmTrack].getState() == 1)
					{
						MainCanvas.playSound(MainCanvas.bgmTrack);
					}
				}
				else
				{
					playerHealth[playerType] = maxHealth[playerType];
					MainCanvas.inputEnabled = true;
					deathCounter = 0;
					try
					{
						gameOverImage = Image.createImage("/images/GAME-OVER.png");
					}
					catch (Exception e)
					{}
					MainCanvas.lastFrameTime = System.currentTimeMillis();
					MainCanvas.currentState = MainCanvas.STATE_GAME_OVER;
					MainCanvas.sounds[3].stop();
					if (MainCanvas.sounds[0].getState() == 1)
					{
						MainCanvas.playSound(0);
					}
				}
			}
			break;
		}
		// Each frame of the spark burst draws one row of sparkOffsets, one piece per x, y
		// pair, then moves to the next row. After the last row, sparkStep wraps to 0 on a frame that
		// draws nothing.
		if (showChargeSparks && action != 4)
		{
			Random random = new Random();
			if (sparkStep < sparkOffsets.length)
			{
				for (int i = 0; i < sparkOffsets[sparkStep].length - 1; i += 2)
				{
					// Picks one of the last two rows of the set; for attackFrames0 (8 rows) that is
					// row 7 or 6.
					int set = frameSets[playerType].length
					- Math.abs(random.nextInt() % 2) - 1;
					MainCanvas.drawClippedImage(g, x + sparkOffsets[sparkStep][i]
					    - frameSets[playerType][set][0] / 2, y
					    + sparkOffsets[sparkStep][i + 1]
					                               - frameSets[playerType][set][1], attackImage,
					                               frameSets[playerType][set][2],
					                               frameSets[playerType][set][3],
					                               frameSets[playerType][set][0],
					                               frameSets[playerType][set][1], 0);
				}
				sparkStep++;
			}
			else
			{
				sparkStep = 0;
			}

		}
	}

	/**
	 * Draws the held charging pose: the body from row 4, one extra piece from row 5 or 6 of
	 * playerFrames, and a charge piece from attackImage. Types 0 and 1 mirror each other. Type 3
	 * draws its extra piece before the body, so the body covers the overlap. A type outside 0 to 3
	 * draws nothing.
	 */
	public void drawPlayerPose(Graphics g, int x, int y, int playerType)
	{
		if (playerType == 0)
		{
			MainCanvas.drawClippedImage(g, x - playerFrames[playerType][4][0] / 2,
			    y - playerFrames[playerType][4][1], playerImage,
			    playerFrames[playerType][4][2], 0, playerFrames[playerType][4][0],
			    playerFrames[playerType][4][1], 0);
			// The row 5 piece ends one pixel inside the body's left edge, and its bottom sits one
			// pixel below the body's top.
			MainCanvas.drawClippedImage(g, x
			    - playerFrames[playerType][4][0] / 2 + 1
			    - playerFrames[playerType][5][0], y
			    - playerFrames[playerType][4][1] - playerFrames[playerType][5][1]
			                                                                 + 1, playerImage, playerFrames[playerType][5][2],
			                                                                 playerFrames[playerType][5][3],
			                                                                 playerFrames[playerType][5][0],
			                                                                 playerFrames[playerType][5][1], 0);
			// Type 0's charge piece is frameSets row 1, drawn at chargeOffsets[0][2] and [3],
			// which is x - 15, y - 52.
			MainCanvas.drawClippedImage(g, x + chargeOffsets[playerType][2], y
			    + chargeOffsets[playerType][3], attackImage,
			    frameSets[playerType][1][2], frameSets[playerType][1][3],
			    frameSets[playerType][1][0], frameSets[playerType][1][1], 0);
		}
		else if (playerType == 1)
		{
			MainCanvas.drawClippedImage(g, x - playerFrames[playerType][4][0] / 2,
			    y - playerFrames[playerType][4][1], playerImage,
			    playerFrames[playerType][4][2], 0, playerFrames[playerType][4][0],
			    playerFrames[playerType][4][1], 0);
			MainCanvas.drawClippedImage(g, x + playerFrames[playerType][5][0] / 2,
			    y - playerFrames[playerType][4][1]
			                                     - playerFrames[playerType][5][1] + 1, playerImage,
			                                     playerFrames[playerType][5][2],
			                                     playerFrames[playerType][5][3],
			                                     playerFrames[playerType][5][0],
			                                     playerFrames[playerType][5][1], 0);
			// Type 1's charge piece ends at x + 15, because its width is subtracted, mirroring
			// type 0.
			MainCanvas.drawClippedImage(g, x + chargeOffsets[playerType][2]
			                                                             - frameSets[playerType][1][0], y
			                                                             + chargeOffsets[playerType][3], attackImage,
			                                                             frameSets[playerType][1][2],
			                                                             frameSets[playerType][1][3],
			                                                             frameSets[playerType][1][0],
			                                                             frameSets[playerType][1][1], 0);
		}
		else if (playerType == 2)
		{
			MainCanvas.drawClippedImage(g, x - playerFrames[playerType][4][0] / 2,
					y - playerFrames[playerType][4][1], playerImage,
					playerFrames[playerType][4][2], 0, playerFrames[playerType][4][0],
					playerFrames[playerType][4][1], 0);
			MainCanvas.drawClippedImage(g, x + playerFrames[playerType][4][0] / 2,
					y - playerFrames[playerType][4][1]
					                             - playerFrames[playerType][6][1] + 1, playerImage,
					                             playerFrames[playerType][6][2],
					                             playerFrames[playerType][6][3],
					                             playerFrames[playerType][6][0],
					                             playerFrames[playerType][6][1], 0);
			// Types 2 and 3 draw frameSets row 0 with its bottom 15 pixels above the hero's feet
			// and its left edge 6 pixels left of x.
			MainCanvas.drawClippedImage(g, x - 6, y - 15
					- frameSets[playerType][0][1], attackImage,
					frameSets[playerType][0][2], frameSets[playerType][0][3],
					frameSets[playerType][0][0], frameSets[playerType][0][1], 0);
		}
		else if (playerType == 3)
		{
			MainCanvas.drawClippedImage(g, x + playerFrames[playerType][4][0] / 2-3,
					y - playerFrames[playerType][4][1]
					                             - playerFrames[playerType][5][1] + 1, playerImage,
					                             playerFrames[playerType][5][2],
					                             playerFrames[playerType][5][3],
					                             playerFrames[playerType][5][0],
					                             playerFrames[playerType][5][1], 0);
			MainCanvas.drawClippedImage(g, x - playerFrames[playerType][4][0] / 2,
					y - playerFrames[playerType][4][1], playerImage,
					playerFrames[playerType][4][2], 0, playerFrames[playerType][4][0],
					playerFrames[playerType][4][1], 0);
			MainCanvas.drawClippedImage(g, x - 6, y - 15
					- frameSets[playerType][0][1], attackImage,
					frameSets[playerType][0][2], frameSets[playerType][0][3],
					frameSets[playerType][0][0], frameSets[playerType][0][1], 0);
		}
	}

	/**
	 * Draws one frame of a released attack and then advances attackStep, so a full attack takes
	 * attackSteps + 1 calls. Types 0 and 1 take two frames and fire a projectile at attackX,
	 * attackY. Types 2 and 3 take chargeLevel / 22 + 2 frames and raise pieces 15 pixels higher on
	 * each step. This method resets chargeLevel only when the attack ends.
	 */
	public void drawAttack(Graphics g, int x, int y, int playerType)
	{
		switch (playerType)
		{
			case 0 :
			{
				attackSteps = 1;
				if (attackStep == 0)
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][4][0] / 2, y
					    - playerFrames[playerType][4][1], playerImage,
					    playerFrames[playerType][4][2], 0,
					    playerFrames[playerType][4][0],
					    playerFrames[playerType][4][1], 0);
					MainCanvas.drawClippedImage(g, x, y
					    - playerFrames[playerType][4][1] - playerFrames[playerType][6][1]
					                                                                   + 1, playerImage, playerFrames[playerType][6][2],
					                                                                   playerFrames[playerType][6][3],
					                                                                   playerFrames[playerType][6][0],
					                                                                   playerFrames[playerType][6][1], 0);
				}
				else
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][4][0] / 2, y
					    - playerFrames[playerType][4][1], playerImage,
					    playerFrames[playerType][4][2], 0,
					    playerFrames[playerType][4][0],
					    playerFrames[playerType][4][1], 0);
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][4][0] / 2 + 1
					    - playerFrames[playerType][5][0], y
					    - playerFrames[playerType][4][1]
					                                     - playerFrames[playerType][5][1] + 1, playerImage,
					                                     playerFrames[playerType][5][2],
					                                     playerFrames[playerType][5][3],
					                                     playerFrames[playerType][5][0],
					                                     playerFrames[playerType][5][1], 0);
				}
				// Example: chargeLevel 30 is tier 1, so frames 0 and 1 draw frameSets rows 2 and
				// 3.
				MainCanvas.drawClippedImage(g, attackX, attackY, attackImage,
						frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][2],
						frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][3],
						frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][0],
						frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][1], 0);
				break;
			}
			case 1 :
			{
				attackSteps = 1;
				if (attackStep == 0)
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][4][0] / 2, y
					    - playerFrames[playerType][4][1], playerImage,
					    playerFrames[playerType][4][2], 0,
					    playerFrames[playerType][4][0],
					    playerFrames[playerType][4][1], 0);
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][6][0] + 1, y
					    - playerFrames[playerType][4][1] - playerFrames[playerType][6][1]
					                                                                  + 1, playerImage, playerFrames[playerType][6][2],
					                                                                  playerFrames[playerType][6][3],
					                                                                  playerFrames[playerType][6][0],
					                                                                  playerFrames[playerType][6][1], 0);
				}
				else
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][4][0] / 2, y
					    - playerFrames[playerType][4][1], playerImage,
					    playerFrames[playerType][4][2], 0,
					    playerFrames[playerType][4][0],
					    playerFrames[playerType][4][1], 0);
					MainCanvas.drawClippedImage(g, x
					    + playerFrames[playerType][5][0] / 2, y
					    - playerFrames[playerType][4][1]
					                                     - playerFrames[playerType][5][1] + 1, playerImage,
					                                     playerFrames[playerType][5][2],
					                                     playerFrames[playerType][5][3],
					                                     playerFrames[playerType][5][0],
					                                     playerFrames[playerType][5][1], 0);
				}
				MainCanvas.drawClippedImage(g, attackX
				    - frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][0], attackY, attackImage,
				    frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][2],
					frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][3],
					frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][0],
					frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2) + attackStep][1], 0);
				break;
			}
			case 2:
			{
				attackSteps = (MainCanvas.chargeLevel / 22) + 1;
				if (attackStep == 0)
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][2][0] / 2, y
					    - playerFrames[playerType][2][1], playerImage,
					    playerFrames[playerType][2][2], 0,
					    playerFrames[playerType][2][0],
					    playerFrames[playerType][2][1], 0);
					MainCanvas.drawClippedImage(g, x
					    + playerFrames[playerType][2][0] / 2, y
					    - playerFrames[playerType][2][1], playerImage,
					    playerFrames[playerType][5][2],
					    playerFrames[playerType][5][3],
					    playerFrames[playerType][5][0],
					    playerFrames[playerType][5][1], 0);
				}
				else
				{
					MainCanvas.drawClippedImage(g, x
					    - playerFrames[playerType][4][0] / 2, y
					    - playerFrames[playerType][4][1], playerImage,
					    playerFrames[playerType][4][2], 0,
					    playerFrames[playerType][4][0],
					    playerFrames[playerType][4][1], 0);
					MainCanvas.drawClippedImage(g, x
					    + playerFrames[playerType][4][0] / 2, y
					    - playerFrames[playerType][4][1]
					                                 - playerFrames[playerType][6][1] + 1, playerImage,
					                                 playerFrames[playerType][6][2],
					                                 playerFrames[playerType][6][3],
					                                 playerFrames[playerType][6][0],
					                                 playerFrames[playerType][6][1], 0);
				}
				// Type 2 stacks every piece so far. At step s it draws s + 1 pieces with their
				// bottoms at y - 15, y - 30 and so on, alternating rows 0 and 1. Example: tier 2
				// ends at step 3 with four pieces, the top one's bottom at y - 60.
				for (int i = 0; i <= attackStep; i++)
				{
					if (Math.abs(i % 2) == 0)
					{
						MainCanvas.drawClippedImage(g, x - 6, y - 15
						    - (i * 15) - frameSets[playerType][0][1], attackImage,
						    frameSets[playerType][0][2],
						    frameSets[playerType][0][3],
						    frameSets[playerType][0][0],
						    frameSets[playerType][0][1], 0);
					}
					else
					{
						MainCanvas.drawClippedImage(g, x - 6, y - 15
						    - (i * 15) - frameSets[playerType][1][1], attackImage,
						    frameSets[playerType][1][2],
						    frameSets[playerType][1][3],
						    frameSets[playerType][1][0],
						    frameSets[playerType][1][1], 0);
					}
				}
				break;
			}
			case 3:
			{
				attackSteps = (MainCanvas.chargeLevel / 22) + 1;
				if (attackStep == 0)
				{
					MainCanvas.drawClippedImage(g, x + playerFrames[playerType][2][0] / 2-3,
							y - playerFrames[playerType][2][1], playerImage,
							playerFrames[playerType][5][2], playerFrames[playerType][5][3],
							playerFrames[playerType][5][0], playerFrames[playerType][5][1], 0);
					MainCanvas.drawClippedImage(g, x - playerFrames[playerType][2][0] / 2,
							y - playerFrames[playerType][2][1], playerImage,
							playerFrames[playerType][2][2], 0,
							playerFrames[playerType][2][0], playerFrames[playerType][2][1], 0);
				}
				else
				{
					MainCanvas.drawClippedImage(g, x + playerFrames[playerType][4][0] / 2-3, y
									- playerFrames[playerType][4][1] - playerFrames[playerType][5][1] + 1, playerImage,
							playerFrames[playerType][5][2], playerFrames[playerType][5][3],
							playerFrames[playerType][5][0], playerFrames[playerType][5][1], 0);
					MainCanvas.drawClippedImage(g, x - playerFrames[playerType][4][0] / 2,
							y - playerFrames[playerType][4][1], playerImage,
							playerFrames[playerType][4][2], 0,
							playerFrames[playerType][4][0], playerFrames[playerType][4][1], 0);
				}

				// Type 3 draws only the current step's piece, at the same heights as type 2 but
				// with its left edge at x rather than x - 6.
				if (Math.abs(attackStep % 2) == 0)
				{
					MainCanvas.drawClippedImage(g, x,
							y - 15 - (attackStep * 15) - frameSets[playerType][0][1], attackImage,
							frameSets[playerType][0][2], frameSets[playerType][0][3],
							frameSets[playerType][0][0], frameSets[playerType][0][1], 0);
				}
				else
				{
					MainCanvas.drawClippedImage(g, x,
							y - 15 - (attackStep * 15) - frameSets[playerType][1][1], attackImage,
							frameSets[playerType][1][2], frameSets[playerType][1][3],
							frameSets[playerType][1][0], frameSets[playerType][1][1], 0);
				}
				break;
			}
		}
		// While steps remain, input stays off and both MainCanvas charge flags stay set, so
		// drawPlayer keeps routing here. The last frame restores input, clears the flags, sets the
		// hero standing and zeroes chargeLevel.
		if (attackStep < attackSteps)
		{
			MainCanvas.inputEnabled = false;
			MainCanvas.chargeStarted = true;
			MainCanvas.attackReleased = true;
			attackStep += 1;
		}
		else
		{
			MainCanvas.inputEnabled = true;
			MainCanvas.chargeStarted = false;
			MainCanvas.attackReleased = false;
			MainCanvas.heroAction = 0;
			attackStep = 0;
			attackSteps = 0;
			MainCanvas.chargeLevel = 0;
		}
	}

	/**
	 * Selects the player type and loads its sheet, play<type>.png, through MainCanvas.loadImage.
	 * The old reference is dropped before the load.
	 */
	public void loadPlayerImage(int type)
	{
		playerType = type;
		if (playerImage != null)
		{
			playerImage = null;
		}
		playerImage = MainCanvas.loadImage("play" + String.valueOf(type) + ".png");
	}

	/**
	 * Drops the hero sheet reference and requests a garbage collection with System.gc.
	 */
	public void releaseImage()
	{
		playerImage = null;
		System.gc();
	}

	/**
	 * Loads the attack and enemy sheets. enemyImages maps type 1 to enemy02.png, type 2 to
	 * enemy01.png and type 3 to enemy03.png, and that order must agree with enemyFrameSizes.
	 */
	public void loadImages()
	{
		attackImage = MainCanvas.loadImage("atk01.png");
		attackEffectImage = MainCanvas.loadImage("atk02.png");
		enemyImage02 = MainCanvas.loadImage("enemy02.png");
		enemyImage01 = MainCanvas.loadImage("enemy01.png");
		enemyImage03 = MainCanvas.loadImage("enemy03.png");
		enemyImages[0] = enemyImage02;
		enemyImages[1] = enemyImage01;
		enemyImages[2] = enemyImage03;
	}

	/**
	 * Resets every row of the given level and makes it the current level. It must run before
	 * drawEntities uses that level, since drawEntities reads the columns filled here. Base x is
	 * column * 24 + 4, so map column 3 gives 76. Base y puts map row r at SCREEN_H minus (rows - 1
	 * - r) tiles, so the last row sits on the screen bottom.
	 */
	void initEntities(byte level)
	{
		levelIndex = level;
		canAct = true;
		Random rand = new Random();
		for (byte i = 0; i < levelLayouts[level].length; i++)
		{
			// Facing 0 to 2. Math.abs keeps a negative remainder in range.
			levelLayouts[level][i][3] = Math.abs(rand.nextInt() % 3);
			levelLayouts[level][i][4] = 0; // x
			levelLayouts[level][i][5] = 0; // y
			levelLayouts[level][i][9] = levelLayouts[level][i][1] * tileSize
			+ tileSize / 2 + levelLayouts[level][i][4] - 8;
			levelLayouts[level][i][10] = MainCanvas.SCREEN_H
			- (MapRenderer.layouts[level].length - 1
					- levelLayouts[level][i][0]) * MapRenderer.TILE_SIZE
					+ levelLayouts[level][i][5];
			levelLayouts[level][i][7] = enemyStats[levelLayouts[level][i][2] - 1][0]; // 怪物生命值
			levelLayouts[level][i][6] = 0; // 移动状态
			// Starting at 1 makes the first walking frame column 1.
			levelLayouts[level][i][8] = 1;
			levelLayouts[level][i][11] = 0;
			levelLayouts[level][i][12] = 0;
			levelLayouts[level][i][13] = 0;
			levelLayouts[level][i][14] = 0;
		}
	}

	/**
	 * Steps the enemy by its type's speed in the first open direction, checked left, right, down,
	 * then up. With all four blocked it stands in state 0. Returns the new x and y offsets,
	 * already stored in columns 4 and 5. Example: a type 2 enemy (speed 6) with the hero 40 pixels
	 * to its right and no walls has left blocked by updateBlocking, so its x offset grows by 6.
	 */
	public int[] moveEntity(byte i)
	{
		int offsets[] =
		{
			0, 0
		};
		if (canMoveLeft)
		{
			levelLayouts[levelIndex][i][6] = 1;
			levelLayouts[levelIndex][i][4] -= enemyStats[levelLayouts[levelIndex][i][2] - 1][1];
		}
		else if (canMoveRight)
		{
			levelLayouts[levelIndex][i][6] = 1;
			levelLayouts[levelIndex][i][4] += enemyStats[levelLayouts[levelIndex][i][2] - 1][1];
		}
		else if (canMoveDown)
		{
			levelLayouts[levelIndex][i][6] = 1;
			levelLayouts[levelIndex][i][5] += enemyStats[levelLayouts[levelIndex][i][2] - 1][1];
		}
		else if (canMoveUp)
		{
			levelLayouts[levelIndex][i][6] = 1;
			levelLayouts[levelIndex][i][5] -= enemyStats[levelLayouts[levelIndex][i][2] - 1][1];
		}
		else
		{
			levelLayouts[levelIndex][i][6] = 0;
		}
		offsets[0] = levelLayouts[levelIndex][i][4];
		offsets[1] = levelLayouts[levelIndex][i][5];
		return offsets;
	}

	/**
	 * This has two parts. First, if the hero's attack is out, the enemy is tested against the
	 * attack area of the current player type. Second, body contact blocks hero movement, damages
	 * the enemy and may start its attack. Damage applies on every call while the enemy stays
	 * inside an area. A hit that would leave health at 0 or below sets it to 0, starts the death
	 * blink and adds 10 to MainCanvas.score. Example: a type 1 enemy (10 health) hit at tier 0
	 * (8) keeps 2, and the next hit kills it.
	 */
	public void checkHit(int entityX, int entityY, int heroX, int heroY,
			int scrollX, int scrollY, byte entityIndex)
	{
		if (entityY > MainCanvas.SCREEN_H + 48) return;
		Random random = new Random();
		// Hero attack areas apply only while both charge flags are set. drawAttack keeps them set
		// on every frame of a released attack, and checkHit runs before that frame is drawn.
		if (MainCanvas.chargeStarted && MainCanvas.attackReleased)
		{
			if (playerType == 0)
			{
				if (attackStep == 0)
				{
					// Type 0, first frame: x within 15 pixels either side of the projectile span
					// from attackX, and y between attackY and 30 pixels below the hero.
					if (entityX > attackX - 15
							&& entityX < attackX
							+ frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2)
							              + attackStep][0] + 15
							              && entityY < heroY + 30 && entityY > attackY)
					{
						if (levelLayouts[levelIndex][entityIndex][7]
						                                          - attackPower[MainCanvas.chargeLevel / 22] > 0)
						{
							levelLayouts[levelIndex][entityIndex][7] -= attackPower[MainCanvas.chargeLevel / 22];
						}
						else
						{
							levelLayouts[levelIndex][entityIndex][6] = 3;
							levelLayouts[levelIndex][entityIndex][7] = 0;
							MainCanvas.score += 10;
						}
						levelLayouts[levelIndex][entityIndex][13] = 1;
					}
				}
				else
				{
					// Second frame: the same x band, with y running from the hero up by 52 plus 12
					// per tier, since chargeOffsets[0][3] is -52. Example: tier 1 reaches up to
					// heroY - 64.
					if (attackStep == 1&&entityX > attackX - 15
							&& entityX < attackX
							+ frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2)
							              + attackStep][0] + 15
							              && entityY < heroY
							              && entityY > heroY + chargeOffsets[playerType][attackStep * 2
							                                                             + 1] - ((MainCanvas.chargeLevel / 22) * 12))
					{
						if (levelLayouts[levelIndex][entityIndex][7]
						                                          - attackPower[MainCanvas.chargeLevel / 22] > 0)
						{
							levelLayouts[levelIndex][entityIndex][7] -= attackPower[MainCanvas.chargeLevel / 22];
						}
						else
						{
							levelLayouts[levelIndex][entityIndex][6] = 3;
							levelLayouts[levelIndex][entityIndex][7] = 0;
							MainCanvas.score += 10;
						}
						levelLayouts[levelIndex][entityIndex][13] = 1;
					}
				}
			}
			else if (playerType == 1)
			{
				if (attackStep == 0)
				{
					// Type 1 mirrors type 0: the band extends left of attackX by the projectile
					// width plus 15.
					if (entityX < attackX
							+ 15
							&& entityX > attackX
							- frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2)
							              + attackStep][0] - 15
							              && entityY < heroY + 30 && entityY > attackY)
					{
						if (levelLayouts[levelIndex][entityIndex][7]
						                                          - attackPower[MainCanvas.chargeLevel / 22] > 0)
						{
							levelLayouts[levelIndex][entityIndex][7] -= attackPower[MainCanvas.chargeLevel / 22];
						}
						else
						{
							levelLayouts[levelIndex][entityIndex][6] = 3;
							levelLayouts[levelIndex][entityIndex][7] = 0;
							MainCanvas.score += 10;
						}
						levelLayouts[levelIndex][entityIndex][13] = 1;
					}
				}
				else
				{
					// The second frame of type 1 takes y between attackY and the hero's feet.
					if (attackStep == 1&&entityX < attackX
							+ 15
							&& entityX > attackX
							- frameSets[playerType][(MainCanvas.chargeLevel / 22 * 2)
							              + attackStep][0] - 15
							              && entityY < heroY && entityY > attackY)
					{
						if (levelLayouts[levelIndex][entityIndex][7]
						                                          - attackPower[MainCanvas.chargeLevel / 22] > 0)
						{
							levelLayouts[levelIndex][entityIndex][7] -= attackPower[MainCanvas.chargeLevel / 22];
						}
						else
						{
							levelLayouts[levelIndex][entityIndex][6] = 3;
							levelLayouts[levelIndex][entityIndex][7] = 0;
							MainCanvas.score += 10;
						}
						levelLayouts[levelIndex][entityIndex][13] = 1;
					}
				}
			}
			else if (playerType == 2)
			{
				// Types 2 and 3 hit only on the final frame, where attackStep equals attackSteps.
				// attackSteps is 0 until the first drawAttack of an attack, and that keeps the
				// first frame from matching. The area is a 30-pixel-wide column on the hero
				// reaching 60 plus 15 per step upward. Example: tier 1 (attackSteps 2) hits
				// enemies with y above heroY - 90.
				if ((attackSteps != 0)&&(attackStep == attackSteps)&&(heroX - entityX < 15 && heroX - entityX > -15 && heroY
						- 15 - 45 - (attackSteps * 15) < entityY))
				{
					if (levelLayouts[levelIndex][entityIndex][7]
					                                          - attackPower[MainCanvas.chargeLevel / 22] > 0)
					{
						levelLayouts[levelIndex][entityIndex][7] -= attackPower[MainCanvas.chargeLevel / 22];
					}
					else
					{
						levelLayouts[levelIndex][entityIndex][6] = 3;
						levelLayouts[levelIndex][entityIndex][7] = 0;
						MainCanvas.score += 10;
					}
					levelLayouts[levelIndex][entityIndex][13] = 1;
				}
			}
			else if (playerType == 3)
			{
				if ((attackSteps != 0)&&(attackStep == attackSteps)&&(heroX - entityX < 15 && heroX - entityX > -15 && heroY
						- 15 - 45 - (attackSteps * 15) < entityY))
				{
					if (levelLayouts[levelIndex][entityIndex][7]
					                                          - attackPower[MainCanvas.chargeLevel / 22] > 0)
					{
						levelLayouts[levelIndex][entityIndex][7] -= attackPower[MainCanvas.chargeLevel / 22];
					}
					else
					{
						levelLayouts[levelIndex][entityIndex][6] = 3;
						levelLayouts[levelIndex][entityIndex][7] = 0;
						MainCanvas.score += 10;
					}
					levelLayouts[levelIndex][entityIndex][13] = 1;
				}
			}
		}
		// Body contact needs the enemy within 15 pixels of the hero horizontally.
		if ((entityX - heroX >= -15 && entityX - heroX <= 0)
				|| (entityX - heroX <= 15 && entityX - heroX >= 0))
		{
			// The hero is level with the enemy or up to 30 pixels below it.
			if (heroY - entityY >= 0 && heroY - entityY <=30)
			{
				if (heroY - entityY <= 20)
				{
					MainCanvas.canMoveUp = false;
				}
				// With no charge under way, the hero not dying and the enemy not mid-attack,
				// contact puts the hero into action 2 with input off and costs the enemy
				// damageTable[menuIndex][0]. Example: menuIndex 0 deals 6, so a type 1 enemy at 10
				// keeps 4.
				if (!MainCanvas.chargeStarted
						&& MainCanvas.heroAction != 4
						&& levelLayouts[levelIndex][entityIndex][12] == 0)
				{
					if (MainCanvas.heroAction != 2)
					{
						MainCanvas.heroAction = 2;
						MainCanvas.inputEnabled = false;
					}
					if (levelLayouts[levelIndex][entityIndex][7]
					                                          - damageTable[MainCanvas.menuIndex][0] > 0)
					{
						levelLayouts[levelIndex][entityIndex][7] -= damageTable[MainCanvas.menuIndex][0];
					}
					else
					{
						levelLayouts[levelIndex][entityIndex][6] = 3;
						levelLayouts[levelIndex][entityIndex][7] = 0;
						MainCanvas.score += 10;
					}
					levelLayouts[levelIndex][entityIndex][13] = 1;
				}
				if (levelLayouts[levelIndex][entityIndex][7] > 0)
				{
					if (MainCanvas.heroAction != 4)
					{
						if (levelLayouts[levelIndex][entityIndex][12] == 0)
						{
							// Attack roll: Math.abs(nextInt() % 100) gives 0 to 99, and the enemy
							// attacks when the roll is at most its chance plus 10 per level index.
							// Example: a type 2 enemy (20) at level index 2 attacks on 41 of the
							// 100 values.
							if (Math.abs(random.nextInt() % 100) > (enemyStats[levelLayouts[levelIndex][entityIndex][2] - 1][3] + levelIndex * 10))
							{
								lastRoll = 0;
							}
							else
							{
								levelLayouts[levelIndex][entityIndex][6] = 2;
							}
						}
						else
						{
							levelLayouts[levelIndex][entityIndex][6] = 2;
						}
					}
				}
				else
				{
					levelLayouts[levelIndex][entityIndex][6] = 3;
				}
			}
			else if ((entityY - heroY) >= 0)
			{
				if ((levelLayouts[levelIndex][entityIndex][2] == 2&&(entityY - heroY) <= 28))
				{
					// Battle.canMoveUp is the enemy flag, which the next updateBlocking call
					// resets.
					canMoveUp = false;
					MainCanvas.canMoveDown = false;
				}
				else if ((levelLayouts[levelIndex][entityIndex][2] == 1&&(entityY - heroY) <= 33))
				{
					canMoveUp = false;
					MainCanvas.canMoveDown = false;
				}
				else if ((levelLayouts[levelIndex][entityIndex][2] == 3&&(entityY - heroY) <= 36))
				{
					canMoveUp = false;
					MainCanvas.canMoveDown = false;
				}
			}
		}
		// Side contact within a 50-pixel vertical band. An enemy up to 20 pixels to the left
		// blocks the hero's left move, and one to the right blocks the right move. An enemy at the
		// same x counts as left.
		if (heroY - entityY > -30 && heroY - entityY < 20)
		{
			if ((entityX - heroX <= 0 && entityX - heroX >= -20))
				MainCanvas.canMoveLeft = false;
			else if ((entityX - heroX >= 0 && entityX - heroX < 20))
				MainCanvas.canMoveRight = false;
		}
	}

	/**
	 * Sets the static canMove flags for one enemy from the map tile under it, its neighbours and
	 * the hero, before moveEntity uses them. entityX and entityY are screen positions, and
	 * subtracting the scroll gives map coordinates.
	 */
	public void updateBlocking(int entityX, int entityY, int heroX,
			int heroY, int scrollX, int scrollY, byte entityIndex)
	{
		// 怪物所在图块的列、行及在 48 像素图块内的偏移
		int tileX = (entityX - scrollX + 8) / MapRenderer.TILE_SIZE;
		// The +8 reverses the -8 applied to base x in initEntities.
		int tileOffsetX = (entityX - scrollX + 8) % MapRenderer.TILE_SIZE;
		// Rows count down from the top, with the last row at the screen bottom. With no movement,
		// tileY is the enemy's map row and tileOffsetY is 0. Moving d pixels down, with 0 < d <
		// TILE_SIZE, gives the next row and a tileOffsetY of TILE_SIZE - d, the distance up from
		// that row's lower edge.
		int tileY = MapRenderer.layouts[levelIndex].length - 1
		- (MainCanvas.SCREEN_H + scrollY - entityY) / MapRenderer.TILE_SIZE;
		int tileOffsetY = (MainCanvas.SCREEN_H + scrollY - entityY) % MapRenderer.TILE_SIZE;
		// All four flags and startAttack start open on each call, so only this enemy's
		// surroundings apply.
		canMoveUp = true;
		canMoveDown = true;
		canMoveLeft = true;
		canMoveRight = true;
		startAttack = false;
		if (entityY > MainCanvas.SCREEN_H + 48)
		{
			levelLayouts[levelIndex][entityIndex][7] = 0;
			return;
		}
		// An enemy just above the hero, within 15 pixels across and 20 up, stands still.
		if ((heroX - entityX >= -15 && heroX - entityX <= 0)
				|| (heroX - entityX <= 15 && heroX - entityX >= 0))
		{
			if (heroY - entityY >= 0 && heroY - entityY <= 20)
			{
				canMoveUp = false;
				canMoveDown = false;
				canMoveLeft = false;
				canMoveRight = false;
				return;
			}
		}
		// The tile-below checks are skipped on the last row, which has no row beneath it.
		if (tileY < MapRenderer.layouts[levelIndex].length - 1)
		{
			if (MapRenderer.layouts[levelIndex][tileY + 1][tileX] > 0)
			{
				// Codes 10 to 13 and 19 to 24 in the current tile stop downward moves inside the
				// tile's middle band when the tile below is positive.
				if (((MapRenderer.layouts[levelIndex][tileY][tileX] >= 10
						&& MapRenderer.layouts[levelIndex][tileY][tileX] < 14) || ((MapRenderer.layouts[levelIndex][tileY][tileX] > 18)
								&& (MapRenderer.layouts[levelIndex][tileY][tileX] < 25))))
				{
					if (((tileOffsetY > 4) && (tileOffsetY <= 36))
							&& (tileOffsetX < 40 && tileOffsetX > 8))
					{
						canMoveDown = false;
					}
				}
			}
			if ((MapRenderer.layouts[levelIndex][tileY + 1][tileX] == -4)
					|| (MapRenderer.layouts[levelIndex][tileY + 1][tileX] == -6)
					|| (MapRenderer.layouts[levelIndex][tileY + 1][tileX] == -9))
			{
				if (tileOffsetY <= 3 && tileOffsetX > 0 && tileOffsetX < 48)
				{
					canMoveDown = false;
				}
			}

			if (MapRenderer.layouts[levelIndex][tileY + 1][tileX] == -7
					&& tileOffsetY < 3)
			{
				canMoveDown = false;
			}
		}
		if (MapRenderer.layouts[levelIndex][tileY][tileX] == -5
				&& tileOffsetY <= 36)
		{
			canMoveDown = false;
		}
		// The right neighbour is read only when the row has one, so the lookup stays in range.
		if (tileX < MapRenderer.layouts[levelIndex][tileY].length - 1)
		{
			if (MapRenderer.layouts[levelIndex][tileY][tileX + 1] == -5)
			{
				if (tileOffsetX >= 44 && tileOffsetY < 34)
				{
					canMoveRight = false;
				}
			}
			else if (MapRenderer.layouts[levelIndex][tileY][tileX + 1] == -7)
			{
				if (tileOffsetX >= 43 && tileOffsetY >= 11)
				{
					canMoveRight = false;
				}
			}
		}
		if ((MapRenderer.layouts[levelIndex][tileY][tileX] == -7)
				&& (tileOffsetX >= 15 && tileOffsetY < 40))
		{
			canMoveRight = false;
		}

		// The left neighbour is read only when tileX is above 0.
		if (tileX > 0)
		{
			if (MapRenderer.layouts[levelIndex][tileY][tileX - 1] == -5)
			{
				if (tileOffsetX <= 3 && tileOffsetY < 34)
				{
					canMoveLeft = false;
				}
			}
			else if (MapRenderer.layouts[levelIndex][tileY][tileX - 1] == -7
					&& tileOffsetX < 3)
			{
				canMoveLeft = false;
			}
		}
		// Codes 10 to 13 and 19 to 24, at mid-height, keep the enemy from moving toward the tile
		// centre at 24. Right of it, left moves are blocked; left of it, right moves are. Example:
		// an offset of 30 blocks left.
		if (MapRenderer.layouts[levelIndex][tileY][tileX] >= 10
				&& (MapRenderer.layouts[levelIndex][tileY][tileX] < 14
						|| MapRenderer.layouts[levelIndex][tileY][tileX] > 18 && MapRenderer.layouts[levelIndex][tileY][tileX] < 25)
						&& (tileOffsetY > 4 && tileOffsetY < 36))
		{
			if (tileOffsetX > 24 && tileOffsetX <= 43)
			{
				canMoveLeft = false;
			}
			if (tileOffsetX < 24 && tileOffsetX >= 7)
			{
				canMoveRight = false;
			}
		}
		// Codes -4, -6 and -9 make the same split at 24 over the whole tile height.
		if (MapRenderer.layouts[levelIndex][tileY][tileX] == -4
				|| (MapRenderer.layouts[levelIndex][tileY][tileX] == -6)
				|| (MapRenderer.layouts[levelIndex][tileY][tileX] == -9))
		{
			if (tileOffsetX >= 0 && tileOffsetX < 24)
			{
				canMoveRight = false;
			}
			else if (tileOffsetX >= 24 && tileOffsetX <= 48)
			{
				canMoveLeft = false;
			}
		}
		// Within 15 pixels of the hero across, both sideways moves stop. Otherwise the step away
		// from the hero is blocked, so moveEntity's left-first order becomes a horizontal chase.
		if (((entityX - heroX >= -15 && entityX - heroX <= 0))
				|| ((entityX - heroX <= 15 && entityX - heroX >= 0)))
		{ //判断怪是否临近玩家
			canMoveRight = false;
			canMoveLeft = false;
		}

		else
		{
			if (heroX > entityX)
			{
				canMoveLeft = false;
			}
			else if (entityX > heroX)
			{
				canMoveRight = false;
			}
		}
		// The tile-above checks are skipped on the top row.
		if (tileY > 0)
		{
			if (MapRenderer.layouts[levelIndex][tileY - 1][tileX] > 0)
			{
				if ((MapRenderer.layouts[levelIndex][tileY][tileX] >= 10
						&& MapRenderer.layouts[levelIndex][tileY][tileX] < 14) || ((MapRenderer.layouts[levelIndex][tileY][tileX] > 18)
								&& (MapRenderer.layouts[levelIndex][tileY][tileX] < 25)))
				{
					if ((tileOffsetY >= 0 && tileOffsetY < 36)
							&& (tileOffsetX < 40 && tileOffsetX > 8))
					{
						canMoveUp = false;
					}
				}
				else if (MapRenderer.layouts[levelIndex][tileY - 1][tileX] == 16)
				{
					if (tileOffsetY >= 40 && tileOffsetX < 28)
					{
						canMoveUp = false;
					}
				}
				else if (MapRenderer.layouts[levelIndex][tileY - 1][tileX] == 17)
				{
					if (tileOffsetY >= 40 && tileOffsetX > 16)
					{
						canMoveUp = false;
					}
				}
			}
			if ((MapRenderer.layouts[levelIndex][tileY - 1][tileX] == -4)
					|| (MapRenderer.layouts[levelIndex][tileY - 1][tileX] == -6)
					|| (MapRenderer.layouts[levelIndex][tileY - 1][tileX] == -9))
			{
				if (tileOffsetY == 44 && tileOffsetX > 0
						&& tileOffsetX < 48)
				{
					canMoveUp = false;
				}
			}
			if (MapRenderer.layouts[levelIndex][tileY - 1][tileX] == -5
					&& tileOffsetY >= 40)
			{
				canMoveUp = false;
			}
			if (MapRenderer.layouts[levelIndex][tileY - 1][tileX] == -7)
			{
				if (tileOffsetX > 16 && tileOffsetY >= 44)
				{
					canMoveUp = false;
				}
			}
		}
		if ((MapRenderer.layouts[levelIndex][tileY][tileX] == -7)
				&& (tileOffsetX <= 16 && tileOffsetY >= 8))
		{
			canMoveUp = false;
		}
		// Code -8 keeps the enemy out of the tile's central area by blocking every move toward the
		// centre from inside the 12 to 44 band, on both axes.
		if (MapRenderer.layouts[levelIndex][tileY][tileX] == -8)
		{
			if (tileOffsetX >= 12 && tileOffsetX < 24
					&& tileOffsetY > 4 && tileOffsetY < 44)
			{
				canMoveRight = false;
			}
			else if (tileOffsetX > 24 && tileOffsetX <= 44
					&& tileOffsetY > 4 && tileOffsetY < 44)
			{
				canMoveLeft = false;
			}
			if (tileOffsetY >= 4 && tileOffsetY < 24
					&& tileOffsetX > 12 && tileOffsetX < 44)
			{
				canMoveUp = false;
			}
			else if (tileOffsetY > 24 && tileOffsetY <= 44
					&& tileOffsetX > 12 && tileOffsetX < 44)
			{
				canMoveDown = false;
			}
		}
		// The first levelDepth[levelIndex] rows of the layout may not move down while the hero is
		// above them.
		if (entityIndex < levelDepth[levelIndex]&&heroY<entityY)
		{
			canMoveDown = false;
		}
	}
}
