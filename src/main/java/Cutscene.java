/*
 * Plays scripted scenes stored as step records. setStage builds the script for a stage as parallel
 * arrays indexed [track][step]: type, subtype, target kind, value, secondary value and duration.
 * show starts track 0, and each update call runs the current step, calling advance once that
 * step's condition is met. Steps move the camera, drive the player or monster 0, change the stage,
 * open dialogue scenes, or wait for a key, which onKeyPressed handles. render draws letterbox bars
 * that grow or shrink by 10 pixels per call, and paintHighlights draws blinking markers for tracks
 * that layoutTrack marked visited. The methods share the trackIndex/stepIndex cursor, the
 * frameCount timer and the finished latch, all of which advance resets.
 */
import javax.microedition.lcdui.Graphics;

public final class Cutscene
{
	/**
	 * Supplies the player and monsters[0] that resolveActor picks from, and the player used for
	 * camera, layout and hint positions.
	 */
	private GameWorld world;
	/**
	 * Gates update, render, isAwaitingInput and onKeyPressed; show and a type 17 step set it, and
	 * type 1 and type 28 steps clear it.
	 */
	private boolean active;

	/**
	 * Latch that makes a type 37 step open its dialogue scene only once; advance, show and type 17
	 * clear it.
	 */
	private boolean dialogueStarted = false;
	
	//-- Tracks
	private byte[][] types;
	/**
	 * update runs the current track only while its flag here is true.
	 */
	private boolean[] trackActive;
	/**
	 * Indexed [track][step] like types. What subtypes, values, secondaryValues and durations mean
	 * depends on the step type that update switches on.
	 */
	private byte[][] subtypes;
	private byte[][] targetKinds;
	private int[][] values;
	private int[][] secondaryValues;
	/**
	 * Frame limits for timed steps. Within a type 2 step, 0 usually means finish at once or on
	 * arrival, and -1 means move on immediately or wait until the actor's state returns to 0.
	 */
	private int[][] durations;

	/**
	 * Written only by a type 6 step whose value is -1, using that step's duration as the index.
	 */
	private boolean[] triggered;
	//-- Drawing
	private boolean[] visited;
	/**
	 * The drawing arrays are indexed [track][marker]; setStage leaves them with no tracks.
	 */
	private boolean[][] enabled;
	private int[][] kinds;
	private int[][] xs;
	private int[][] ys;
	/**
	 * Counts update calls spent on the current step; advance resets it to 0.
	 */
	private int frameCount;
	/**
	 * Counts calls to paintHighlights, adding one for each visited track; it toggles blinkColor
	 * once it passes 2.
	 */
	private int blinkCounter;
	/**
	 * Latch meaning the current step's one-time action has already run; isAwaitingInput also sets
	 * it after sending a hint.
	 */
	public boolean finished;
	//-- Cursor
	private int trackIndex;
	private int stepIndex;
	/**
	 * The track most recently laid out by layoutTrack.
	 */
	private int drawTrack;
	//-- Decorative
	private int barTarget;
	/**
	 * Current bar height in pixels, from 0 up to barTarget.
	 */
	private int barHeight;
	private boolean barOpening;
	private boolean barClosing;
	/**
	 * The actor that step actions apply to, taken again from each new step's target kind.
	 */
	private Actor actor;
	//-- Blink
	private int blinkColor = 100;
	public Cutscene(GameWorld w)
	{

		// The step arrays stay null until setStage runs, so setStage must come before show or
		// update.
		this.world = w;
		this.trackIndex = this.stepIndex = this.drawTrack = 0;
		this.frameCount = 0;
		this.finished = false;
		// Half of 16% of the design height, using integer division. With a design height of 320:
		// 320*160 = 51200, /1000 = 51, /2 = 25 pixels.
		this.barTarget = GameView.designHeight * 160 / 1000 / 2;
		
		this.barOpening = this.barClosing = false;
		this.barHeight = 0;
		this.active = false;
	}

	/**
	 * Only the field initializers apply here. world stays null and barTarget stays 0, yet show and
	 * update dereference world.
	 */
	public Cutscene()
	{
	}

	public final void setActive(boolean newActive)
	{
		this.active = newActive;
	}

	public final boolean getActive()
	{
		return this.active;
	}

	/**
	 * Drops the previous script, installs empty defaults, and then builds a one-track script for
	 * stage ids 15, 20, 25, 30, 126 and 127. Any other id leaves zero tracks.
	 */
	public final void setStage(byte index)
	{
		this.types = null;
		this.trackActive = null;
		this.subtypes = null;
		this.targetKinds = null;
		this.values = null;
		this.secondaryValues = null;
		this.durations = null;
		this.triggered = null;
		this.visited = null;
		this.kinds = null;
		this.xs = null;
		this.ys = null;
		// Gives every per-step array zero tracks and leaves triggered with a single slot.
		this.allocateTracks(0, 0, 0);
		// visited starts empty, so paintHighlights draws nothing until a script lays out a track.
		this.visited = new boolean[0];
		for (int i = 0; i < this.visited.length; i++)
		{
			this.visited[i] = false;
		}

		this.kinds = new int[0][1];
		this.xs = new int[0][1];
		this.ys = new int[0][1];
		this.enabled = new boolean[0][1];
		// Each script ends with a type 28 step, which stops the cutscene before the zero-filled
		// slots after it are reached.
		switch (index)
		{
			// Stages 15 to 30 share one pattern. Wait 5 frames, walk the player to an x, pan the
			// camera, open that stage's dialogue scene, follow the player with the camera and
			// switch camera mode, wake monster 0, then end.
			case 15:
				this.allocateTracks(1, 0, 0);
				this.allocateTrack(0, 114);
				this.setEntry(0, 0, (byte)33, (byte)0, 1, 1, 5, (byte)-1);
				// Subtype 1 with duration 0 walks the player until it is within 8 pixels of x 320;
				// the 240 is not read by walk steps.
				this.setEntry(0, 1, (byte)2, (byte)1, 320, 240, 0, (byte)0);
				// Camera pan to (290, 0). The secondary value is 0 rather than -1, so y is fixed
				// at 0 instead of taken from the current camera.
				this.setEntry(0, 2, (byte)0, (byte)0, 290, 0, 0, (byte)0);
				this.setEntry(0, 3, (byte)37, (byte)15, 1, 0, 0, (byte)-1);
				this.setEntry(0, 4, (byte)0, (byte)2, 0, 0, 0, (byte)0);
				this.setEntry(0, 5, (byte)16, (byte)0, 0, 0, 0, (byte)0);
				this.setEntry(0, 6, (byte)28, (byte)0, 0, 0, 0, (byte)-1);
				break;
			case 20:
				this.allocateTracks(1, 0, 0);
				this.allocateTrack(0, 114);
				this.setEntry(0, 0, (byte)33, (byte)0, 1, 1, 5, (byte)-1);
				this.setEntry(0, 1, (byte)2, (byte)1, 210, 262, 0, (byte)0);
				this.setEntry(0, 2, (byte)0, (byte)0, 190, 0, 0, (byte)0);
				this.setEntry(0, 3, (byte)37, (byte)20, 1, 0, 0, (byte)-1);
				this.setEntry(0, 4, (byte)0, (byte)2, 0, 0, 0, (byte)0);
				this.setEntry(0, 5, (byte)16, (byte)0, 0, 0, 0, (byte)0);
				this.setEntry(0, 6, (byte)28, (byte)0, 0, 0, 0, (byte)-1);
				break;
			case 25:
				this.allocateTracks(1, 0, 0);
				this.allocateTrack(0, 114);
				this.setEntry(0, 0, (byte)33, (byte)0, 1, 1, 5, (byte)-1);
				this.setEntry(0, 1, (byte)2, (byte)1, 300, 262, 0, (byte)0);
				this.setEntry(0, 2, (byte)0, (byte)0, 280, 0, 0, (byte)0);
				this.setEntry(0, 3, (byte)37, (byte)25, 1, 0, 0, (byte)-1);
				this.setEntry(0, 4, (byte)0, (byte)2, 0, 0, 0, (byte)0);
				this.setEntry(0, 5, (byte)16, (byte)0, 0, 0, 0, (byte)0);
				this.setEntry(0, 6, (byte)28, (byte)0, 0, 0, 0, (byte)-1);
				break;
			case 30:
				this.allocateTracks(1, 0, 0);
				this.allocateTrack(0, 114);
				this.setEntry(0, 0, (byte)33, (byte)0, 1, 1, 5, (byte)-1);
				this.setEntry(0, 1, (byte)2, (byte)1, 230, 272, 0, (byte)0);
				this.setEntry(0, 2, (byte)0, (byte)0, 210, 0, 0, (byte)0);
				this.setEntry(0, 3, (byte)37, (byte)30, 1, 0, 0, (byte)-1);
				this.setEntry(0, 4, (byte)0, (byte)2, 0, 0, 0, (byte)0);
				this.setEntry(0, 5, (byte)16, (byte)0, 0, 0, 0, (byte)0);
				this.setEntry(0, 6, (byte)28, (byte)0, 0, 0, 0, (byte)-1);
				break;
			// Sets the player level to 50. It then alternates input-wait steps (type 38, subtypes
			// 19 to 27) with player actions and dialogue scenes, restores level 1, and starts a
			// transition.
			case 126:
				this.allocateTracks(1, 0, 0);
				this.allocateTrack(0, 114);
				this.setEntry(0, 0, (byte)33, (byte)0, 1, 1, 5, (byte)-1);
				this.setEntry(0, 1, (byte)42, (byte)0, 50, 0, 0, (byte)-1);
				this.setEntry(0, 2, (byte)37, (byte)126, 1, 0, 0, (byte)-1);
				this.setEntry(0, 3, (byte)8, (byte)1, 0, 0, 0, (byte)1);
				// Target kind 1, so this state step applies to monsters[0] rather than the player.
				this.setEntry(0, 4, (byte)2, (byte)23, 0, 0, -1, (byte)1);
				this.setEntry(0, 5, (byte)38, (byte)19, 0, 0, 0, (byte)-1);
				this.setEntry(0, 6, (byte)2, (byte)1, 150, 0, 0, (byte)0);
				this.setEntry(0, 7, (byte)38, (byte)20, 0, 0, 0, (byte)-1);
				this.setEntry(0, 8, (byte)2, (byte)3, 2, 0, 6, (byte)0);
				this.setEntry(0, 9, (byte)38, (byte)21, 0, 0, 0, (byte)-1);
				this.setEntry(0, 10, (byte)2, (byte)3, 2, 0, 0, (byte)0);
				this.setEntry(0, 11, (byte)37, (byte)126, 2, 0, 0, (byte)-1);
				this.setEntry(0, 12, (byte)38, (byte)22, 0, 0, 0, (byte)-1);
				this.setEntry(0, 13, (byte)2, (byte)21, 2, 0, -1, (byte)0);
				this.setEntry(0, 14, (byte)38, (byte)23, 0, 0, 0, (byte)-1);
				this.setEntry(0, 15, (byte)2, (byte)21, 2, 0, -1, (byte)0);
				this.setEntry(0, 16, (byte)38, (byte)24, 0, 0, 0, (byte)-1);
				this.setEntry(0, 17, (byte)2, (byte)21, 2, 0, 3, (byte)0);
				this.setEntry(0, 18, (byte)38, (byte)25, 0, 0, 0, (byte)-1);
				this.setEntry(0, 19, (byte)2, (byte)23, 2, 0, 5, (byte)0);
				this.setEntry(0, 20, (byte)38, (byte)27, 0, 0, 0, (byte)-1);
				this.setEntry(0, 21, (byte)2, (byte)25, 0, 0, 11, (byte)0);
				this.setEntry(0, 22, (byte)38, (byte)26, 0, 0, 0, (byte)-1);
				this.setEntry(0, 23, (byte)2, (byte)24, 2, 0, -1, (byte)0);
				this.setEntry(0, 24, (byte)33, (byte)0, 1, 1, 32, (byte)-1);
				this.setEntry(0, 25, (byte)37, (byte)126, 3, 0, 0, (byte)-1);
				this.setEntry(0, 26, (byte)2, (byte)23, 2, 0, 1, (byte)1);
				this.setEntry(0, 27, (byte)37, (byte)126, 4, 0, 0, (byte)-1);
				this.setEntry(0, 28, (byte)33, (byte)0, 1, 1, 25, (byte)-1);
				this.setEntry(0, 29, (byte)2, (byte)24, 2, 0, -1, (byte)1);
				this.setEntry(0, 30, (byte)33, (byte)0, 1, 1, 2, (byte)-1);
				this.setEntry(0, 31, (byte)42, (byte)0, 1, 0, 0, (byte)-1);
				this.setEntry(0, 32, (byte)41, (byte)0, 0, 0, 0, (byte)-1);
				this.setEntry(0, 33, (byte)28, (byte)0, 0, 0, 0, (byte)-1);
				break;
			// Three slots only: walk the player to x 400, jump with value 0, end.
			case 127:
				this.allocateTracks(1, 0, 0);
				this.allocateTrack(0, 3);
				this.setEntry(0, 0, (byte)2, (byte)1, 400, 0, 0, (byte)0);
				this.setEntry(0, 1, (byte)2, (byte)3, 0, 0, 0, (byte)0);
				this.setEntry(0, 2, (byte)28, (byte)0, 0, 0, 0, (byte)-1);
				break;
		}
	}

	/**
	 * A target kind of 0 selects the player and 1 selects monsters[0]. Any other kind, such as the
	 * -1 used by camera, wait and dialogue steps, returns a fresh Actor. If the chosen slot is
	 * null, it falls back to the player.
	 */
	private Actor resolveActor(int track, int step)
	{
		Actor target = new Actor();
		switch (this.targetKinds[track][step])
		{
			case 0:
				target = this.world.player;
				break;
			case 1:
				target = this.world.monsters[0];
				break;
		}

		if (target == null)
		{
			target = this.world.player;
		}

		return target;
	}

	/**
	 * Each per-step array gets one slot per track, which allocateTrack later replaces. A
	 * triggerCount of 0 or less still yields a one-slot triggered array.
	 */
	private void allocateTracks(int trackCount, int step, int triggerCount)
	{
		this.trackActive = new boolean[trackCount];
		this.types = new byte[trackCount][1];
		this.subtypes = new byte[trackCount][1];
		this.targetKinds = new byte[trackCount][1];
		this.values = new int[trackCount][1];
		this.secondaryValues = new int[trackCount][1];
		this.durations = new int[trackCount][1];
		if (triggerCount > 0)
		{
			this.triggered = new boolean[triggerCount];
		}
		else
		{
			this.triggered = new boolean[1];
		}

	}

	/**
	 * Gives row 0 of every per-step array size zeroed slots; setEntry then fills the leading
	 * slots.
	 */
	private void allocateTrack(int index, int size)
	{
		this.types[0] = new byte[size];
		this.subtypes[0] = new byte[size];
		this.targetKinds[0] = new byte[size];
		this.values[0] = new int[size];
		this.secondaryValues[0] = new int[size];
		this.durations[0] = new int[size];
	}

	/**
	 * Writes the six fields of one step into row 0. step must be below the size passed to
	 * allocateTrack.
	 */
	private void setEntry(int track, int step, byte type, byte subtype, int value, int secondaryValue, int duration, byte targetKind)
	{
		this.types[0][step] = type;
		this.subtypes[0][step] = subtype;
		this.targetKinds[0][step] = targetKind;
		this.values[0][step] = value;
		this.secondaryValues[0][step] = secondaryValue;
		this.durations[0][step] = duration;
	}

	/**
	 * Restarts at track 0, step 0: the player goes to state 0, bars start opening, and the first
	 * step's actor is resolved. This needs setStage to have produced at least one track.
	 */
	public final void show(boolean isNewGame, int saveRecord)
	{
		this.trackIndex = 0;
		this.stepIndex = 0;
		this.trackActive[this.trackIndex] = true;
		this.world.player.setState((byte)0);
		this.dialogueStarted = false;

		this.finished = false;

		this.barOpening = true;
		this.barClosing = false;

		this.actor = this.resolveActor(this.trackIndex, this.stepIndex);
		this.active = true;
	}

	/**
	 * Moves each enabled marker of trackId to a spot relative to the player, then marks the track
	 * visited so paintHighlights draws it. For example, a kind 1 marker with the player at x 100,
	 * not flipped, gets x = 100-22-7+3 = 74 and y = posY-50.
	 */
	private void layoutTrack(int trackId)
	{
		this.drawTrack = trackId;
		int offset = 0;
		if (this.world.player.isFlipped())
		{
			// A flipped player shifts every player-relative marker 6 pixels left.
			offset = 6;
		}

		for (int j = 0; j < this.kinds[trackId].length; j++)
		{
			if (this.enabled[trackId][j])
			{
				int x = this.xs[trackId][j];
				int y = this.ys[trackId][j];
				// Kinds not listed keep the coordinates already stored.
				switch (this.kinds[trackId][j])
				{
					case 0:
					case 2:
					case 5:
					case 7:
					case 8:
					case 9:
						x = this.world.player.posX - 7 + 3 - offset;
						y = this.world.player.posY - this.world.player.height - 15 - 6;
						break;
					case 1:
						x = this.world.player.posX - 22 - 7 + 3 - offset;
						y = this.world.player.posY - 50;
						break;
					case 3:
						x = this.world.player.posX + 22 - 7 + 3 - offset;
						y = this.world.player.posY - 50;
						break;
					case 4:
						x = this.world.player.posX - 22 - 7 + 3 - offset;
						y = this.world.player.posY - 40;
						break;
					case 6:
						x = this.world.player.posX + 22 - 7 + 3 - offset;
						y = this.world.player.posY - 40;
				}

				this.xs[trackId][j] = x;
				this.ys[trackId][j] = y;
			}
		}

		this.visited[this.drawTrack] = true;
	}

	/**
	 * Returns true while active and the current step is type 38. On a subtype 19 to 27 wait, the
	 * first call sends the subtype to the guide as a hint. Setting finished keeps that from
	 * repeating until advance clears it.
	 */
	public final boolean isAwaitingInput()
	{
		if ((this.active) && (!this.finished) && (this.types[this.trackIndex][this.stepIndex] == 38))
		{
			switch (this.subtypes[this.trackIndex][this.stepIndex])
			{
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
					_Project.instance.canvas.game.guide.setHint(this.subtypes[this.trackIndex][this.stepIndex]);
					this.finished = true;
			}

		}

		// This result ignores finished, so it stays true for the whole wait.
		return (this.active) && (this.types[this.trackIndex][this.stepIndex] == 38);
	}

	/**
	 * Moves to the next step of the same track and clears the timer and both latches. The new
	 * step's target kind then picks the actor, so consecutive steps can drive different actors.
	 */
	public final void advance()
	{
		this.frameCount = 0;
		this.finished = false;
		this.dialogueStarted = false;
		this.stepIndex++;
		this.actor = this.resolveActor(this.trackIndex, this.stepIndex);
	}

	// Runs the current step of the active track; the step type selects the action.
	public final void update()
	{
		// A track whose active flag is cleared, or an inactive cutscene, leaves the cursor
		// untouched.
		if ((this.trackIndex >= 0) && (this.active) && (this.trackActive[this.trackIndex]))
		{
			switch (this.types[this.trackIndex][this.stepIndex])
			{
				// Camera step. Subtype 0 pans to (value, secondary value); subtypes 1 and 2 follow
				// the actor. The step ends only when the camera position equals its target
				// exactly.
				case 0:
					int x = this.values[this.trackIndex][this.stepIndex];
					int y = this.secondaryValues[this.trackIndex][this.stepIndex];
					switch (this.subtypes[this.trackIndex][this.stepIndex])
					{
						case 0:
							if (this.values[this.trackIndex][this.stepIndex] == -1)
							{
								// With value -1, the x target sits relative to the player. For
								// example, player x 300 with a design width of 240 gives
								// 300+10-240 = 70.
								x = this.world.player.posX + 10 - GameView.designWidth;
							}

							if (this.secondaryValues[this.trackIndex][this.stepIndex] == -1)
							{
								y = GameWorld.cameraY;
							}

							GameWorld.setCameraTarget(x, y);
							break;
						case 1:
						case 2:
							GameWorld.focusCamera(this.actor);
					}

					if ((GameWorld.cameraX == GameWorld.targetX) && (GameWorld.cameraY == GameWorld.targetY))
					{
						if (this.subtypes[this.trackIndex][this.stepIndex] == 2)
						{
							GameWorld.setCameraMode((byte)1);
						}

						this.advance();
					}
					break;
				// Sets the stage id from the subtype and stops at once, with the bars snapped to 0
				// instead of animated closed as in type 28.
				case 1:
					GameWorld.stageId = this.subtypes[this.trackIndex][this.stepIndex];
					this.trackActive[this.trackIndex] = false;
					this.trackIndex = 0;
					this.stepIndex = 0;
					this.active = false;
					this.barOpening = false;
					this.barClosing = false;
					this.barHeight = 0;
					break;
				case 2:
					switch (this.subtypes[this.trackIndex][this.stepIndex])
					{
						// Puts the actor in state 0. A duration of 0 moves on in the same call;
						// otherwise frameCount must exceed the duration. With duration 5 that
						// happens on the 7th call.
						case 0:
							this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
							if (this.durations[this.trackIndex][this.stepIndex] == 0)
							{
								this.advance();
							}
							else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
							{
								this.advance();
							}
							else
							{
								this.frameCount++;
							}
							break;
						// Starts the walk only once the actor is on the ground and not attacking.
						// The actor is flipped when it stands to the right of the target x, so it
						// faces the target.
						case 1:
							if ((this.actor.state != this.subtypes[this.trackIndex][this.stepIndex]) && (this.actor.isOnGround()) && (!this.actor.attacking))
							{
								if (this.actor.posX > this.values[this.trackIndex][this.stepIndex])
								{
									this.actor.setFlipped(true);
								}
								else
								{
									this.actor.setFlipped(false);
								}

								this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
							}

							if (this.durations[this.trackIndex][this.stepIndex] == -1)
							{
								this.advance();
							}
							else if (this.durations[this.trackIndex][this.stepIndex] == 0)
							{
								// Snaps to the target when one more moveSpeed step would reach or
								// pass it; exact equality ends the walk.
								if (((this.actor.posX < this.values[this.trackIndex][this.stepIndex])) && (this.actor.posX + this.actor.moveSpeed >= this.values[this.trackIndex][this.stepIndex]))
								{
									this.actor.posX = this.values[this.trackIndex][this.stepIndex];
								}
								else if (this.actor.posX > this.values[this.trackIndex][this.stepIndex])
								{
									if (this.actor.posX - this.actor.moveSpeed <= this.values[this.trackIndex][this.stepIndex])
									{
										this.actor.posX = this.values[this.trackIndex][this.stepIndex];
									}
								}
								else if (this.actor.posX == this.values[this.trackIndex][this.stepIndex])
								{
									this.actor.setState((byte)0);
									this.advance();
									break; // the test below would read the next step
								}

								// Arriving within 8 pixels also ends the walk. With target 320, x
								// 313 qualifies because 313 > 312 and 313 < 328.
								if ((this.actor.posX > this.values[this.trackIndex][this.stepIndex] - 8) && (this.actor.posX < this.values[this.trackIndex][this.stepIndex] + 8))
								{
									this.actor.setState((byte)0);
									this.advance();
								}
							}
							else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
							{
								this.actor.setState((byte)0);
								this.advance();
							}
							else
							{
								this.frameCount++;
							}
							break;
						// Jumps once, using the value as the jump argument. The step ends when the
						// actor's state returns to 0, or when a positive duration runs out; in the
						// timeout case a grounded actor is reset to state 0.
						case 3:
							if (!this.finished)
							{
								this.actor.jump((byte)this.values[this.trackIndex][this.stepIndex]);
								this.finished = true;
							}

							if ((this.actor.state == 0) && (this.finished))
							{
								this.advance();
							}

							if (this.durations[this.trackIndex][this.stepIndex] > 0)
							{
								if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
								{
									if (this.actor.isOnGround())
									{
										this.actor.setState((byte)0);
									}

									this.advance();
								}
								else
								{
									this.frameCount++;
								}
							}
							break;
						// These subtypes have no action, so the step stays current until something
						// else calls advance.
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 20:
						case 26:
						case 27:
						case 28:
						case 29:
						default:
							break;
						// Sets the state once, when the actor is grounded and not attacking. With
						// duration -1 the step ends on the return to state 0, but only for an
						// actor of kind 0; otherwise it is timed.
						case 21:
							if ((!this.finished) && (this.actor.state != this.subtypes[this.trackIndex][this.stepIndex]) && (this.actor.isOnGround()) && (!this.actor.attacking))
							{
								this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
								this.finished = true;
							}

							if (this.durations[this.trackIndex][this.stepIndex] == -1)
							{
								if (this.actor.state == 0)
								{
									switch (this.actor.kind)
									{
										case 0:
											this.advance();
											break;
									}
								}
							}
							else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
							{
								this.advance();
							}
							else
							{
								this.frameCount++;
							}
							break;
						// Forces state 22 once, then ends on the return to state 0 or after a
						// positive duration.
						case 22:
							if (!this.finished)
							{
								this.actor.setState((byte)22);
								this.finished = true;
							}

							if ((this.actor.state == 0) && (this.finished))
							{
								this.advance();
							}

							if (this.durations[this.trackIndex][this.stepIndex] > 0)
							{
								if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
								{
									this.actor.setState((byte)0);
									this.advance();
								}
								else
								{
									this.frameCount++;
								}
							}
							break;
						// An actor of kind 0 is hidden and replaced by attackA, which copies its
						// damage, position and facing. attackB and attackC are switched off so
						// only one is shown. Other kinds just enter state 23.
						case 23:
							switch (this.actor.kind)
							{
								case 0:
									if (!this.finished)
									{
										_Project.instance.canvas.game.world.attackA.setRenderMode((byte)0);
										_Project.instance.canvas.game.world.attackA.shotDamage = this.actor.shotDamage;
										_Project.instance.canvas.game.world.attackA.posX = this.actor.posX;
										_Project.instance.canvas.game.world.attackA.posY = this.actor.posY;
										_Project.instance.canvas.game.world.attackA.setFlipped(this.actor.isFlipped());
										_Project.instance.canvas.game.world.attackA.updateScreenPos();
										_Project.instance.canvas.game.world.attackA.setState((byte)0);
										this.actor.attacking = false;
										this.actor.setActive(false);
										_Project.instance.canvas.game.world.attackB.setActive(false);
										_Project.instance.canvas.game.world.attackC.setActive(false);
										_Project.instance.canvas.game.world.attackA.setActive(true);
										this.finished = true;
									}

									if (this.durations[this.trackIndex][this.stepIndex] == -1)
									{
										if (this.actor.state == 0)
										{
											switch (this.actor.kind)
											{
												case 0:
													this.advance();
													break;
											}
										}
									}
									else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
									{
										this.advance();
									}
									else
									{
										this.frameCount++;
									}
									break;
								default:
									if ((!this.finished) && (this.actor.state != this.subtypes[this.trackIndex][this.stepIndex]) && (this.actor.isOnGround()) && (!this.actor.attacking))
									{
										this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
										this.finished = true;
									}

									if (this.durations[this.trackIndex][this.stepIndex] == -1)
									{
										if (this.actor.state == 0)
										{
											this.advance();
										}
									}
									else if (this.frameCount >= this.durations[this.trackIndex][this.stepIndex])
									{
										this.advance();
									}
									else
									{
										this.frameCount++;
									}
									break;
							}
							break;
						// Same as subtype 23 but using attackB. Kind 0 falls through to the shared
						// timing after the switch.
						case 24:
							switch (this.actor.kind)
							{
								case 0:
									if (!this.finished)
									{
										_Project.instance.canvas.game.world.attackB.shotDamage = this.actor.shotDamage;
										_Project.instance.canvas.game.world.attackB.posX = this.actor.posX;
										_Project.instance.canvas.game.world.attackB.posY = this.actor.posY;
										_Project.instance.canvas.game.world.attackB.setFlipped(this.actor.isFlipped());
										_Project.instance.canvas.game.world.attackB.updateScreenPos();
										_Project.instance.canvas.game.world.attackB.setState((byte)0);
										this.actor.attacking = false;
										this.actor.setActive(false);
										this.actor.setActive(false);
										_Project.instance.canvas.game.world.attackA.setActive(false);
										_Project.instance.canvas.game.world.attackC.setActive(false);
										_Project.instance.canvas.game.world.attackB.setActive(true);
										this.finished = true;
									}
									break;
								default:
									if (!this.finished)
									{
										this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
										this.finished = true;
									}

									if (this.durations[this.trackIndex][this.stepIndex] == -1)
									{
										if (this.actor.state == 0)
										{
											this.advance();
										}
									}
									else if (this.frameCount >= this.durations[this.trackIndex][this.stepIndex])
									{
										this.advance();
									}
									else
									{
										this.frameCount++;
									}
									return; // timed above; the block below times case 0
							}
							// Timing for kind 0: duration -1 waits for the actor's state to return
							// to 0, and any other duration is a frame limit compared with >.
							if (this.durations[this.trackIndex][this.stepIndex] == -1)
							{
								if (this.actor.state == 0)
								{
									this.advance();
								}
							}
							else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
							{
								this.advance();
							}
							else
							{
								this.frameCount++;
							}
							break;
						// Same as subtype 24 but using attackC.
						case 25:
							switch (this.actor.kind)
							{
								case 0:
									if (!this.finished)
									{
										_Project.instance.canvas.game.world.attackC.shotDamage = this.actor.shotDamage;
										_Project.instance.canvas.game.world.attackC.posX = this.actor.posX;
										_Project.instance.canvas.game.world.attackC.posY = this.actor.posY;
										_Project.instance.canvas.game.world.attackC.setFlipped(this.actor.isFlipped());
										_Project.instance.canvas.game.world.attackC.updateScreenPos();
										_Project.instance.canvas.game.world.attackC.setState((byte)0);
										this.actor.attacking = false;
										this.actor.setActive(false);
										this.actor.setActive(false);
										_Project.instance.canvas.game.world.attackA.setActive(false);
										_Project.instance.canvas.game.world.attackB.setActive(false);
										_Project.instance.canvas.game.world.attackC.setActive(true);
										this.finished = true;
									}
									break;
								default:
									if ((!this.finished) && (this.actor.state != this.subtypes[this.trackIndex][this.stepIndex]) && (this.actor.isOnGround()) && (!this.actor.attacking))
									{
										this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
										this.finished = true;
									}

									if (this.durations[this.trackIndex][this.stepIndex] == -1)
									{
										if (this.actor.state == 0)
										{
											this.advance();
										}
									}
									else if (this.frameCount >= this.durations[this.trackIndex][this.stepIndex])
									{
										this.advance();
									}
									else
									{
										this.frameCount++;
									}
									return; // timed above; the block below times case 0
							}
							if (this.durations[this.trackIndex][this.stepIndex] == -1)
							{
								if (this.actor.state == 0)
								{
									this.advance();
								}
							}
							else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
							{
								this.advance();
							}
							else
							{
								this.frameCount++;
							}
							break;
						// Waits for the actor to leave the ground, then for its state to return to
						// 0. The check for state 0 comes before the latch, so takeoff and landing
						// are never detected in the same call.
						case 30:
							if ((this.actor.state == 0) && (this.finished))
							{
								this.advance();
							}

							if ((!this.finished) && (!this.actor.isOnGround()))
							{
								this.finished = true;
							}
							break;
						// Keeps re-entering state 31 whenever the actor is grounded, not attacking
						// and in another state. The timing works like subtype 0.
						case 31:
							if ((this.actor.state != this.subtypes[this.trackIndex][this.stepIndex]) && (this.actor.isOnGround()) && (!this.actor.attacking))
							{
								this.actor.setState((byte)31);
							}

							if (this.durations[this.trackIndex][this.stepIndex] == 0)
							{
								this.advance();
							}
							else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
							{
								this.advance();
							}
							else
							{
								this.frameCount++;
							}
							break;
					}

					break;
				// Places the actor at x = value without a walk. A duration of 0 flips the actor, 1
				// unflips it, and any other value keeps its facing; the subtype becomes its state.
				case 5:
					this.actor.posX = this.values[this.trackIndex][this.stepIndex];
					this.actor.updateScreenPos();
					switch (this.durations[this.trackIndex][this.stepIndex])
					{
						case 0:
							this.actor.setFlipped(true);
							break;
						case 1:
							this.actor.setFlipped(false);
					}

					this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
					this.advance();
					break;
				// Sets the actor's horizontal bounds and keeps its vertical bounds. A value of -1
				// uses the visible span instead; camera x 500 with width 240 gives 500 to 740.
				// That case also sets triggered[duration].
				case 6:
					int leftBound = this.values[this.trackIndex][this.stepIndex];
					int rightBound = this.secondaryValues[this.trackIndex][this.stepIndex];
					if (this.values[this.trackIndex][this.stepIndex] == -1)
					{
						leftBound = GameWorld.cameraX;
						rightBound = GameWorld.cameraX + GameView.designWidth;
						this.triggered[this.durations[this.trackIndex][this.stepIndex]] = true;
					}

					this.actor.setBounds(leftBound, rightBound, this.actor.boundTop, this.actor.boundBottom);
					this.advance();
					break;
				case 7:
					this.actor.reset();
					this.advance();
					break;
				case 8:
					switch (this.subtypes[this.trackIndex][this.stepIndex])
					{
						case 0:
							this.actor.setFlipped(true);
							break;
						case 1:
							this.actor.setFlipped(false);
					}

					this.advance();
					break;
				// A value of -1 is overwritten with the player's x inside the script. A later run
				// of this step therefore reuses that first x.
				case 9:
					if (this.values[this.trackIndex][this.stepIndex] == -1)
					{
						this.values[this.trackIndex][this.stepIndex] = this.world.player.posX;
					}

					this.actor.posX = this.values[this.trackIndex][this.stepIndex];
					this.actor.posY = this.secondaryValues[this.trackIndex][this.stepIndex];
					this.actor.updateScreenPos();
					switch (this.durations[this.trackIndex][this.stepIndex])
					{
						case 0:
							this.actor.setFlipped(true);
							break;
						case 1:
							this.actor.setFlipped(false);
					}

					this.actor.setState(this.subtypes[this.trackIndex][this.stepIndex]);
					this.actor.setActive(true);
					this.advance();
					break;
				// Steps the actor's animation once per call for a positive duration, or exactly
				// once when the duration is 0 or less.
				case 10:
					if (this.durations[this.trackIndex][this.stepIndex] > 0)
					{
						if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
						{
							this.advance();
						}
						else
						{
							this.actor.advanceFrame();
							this.frameCount++;
						}
					}
					else
					{
						this.actor.advanceFrame();
						this.advance();
					}
					break;
				// Type 38 input waits also land here. update never ends them; onKeyPressed calls
				// advance on a matching key.
				case 11:
				case 18:
				case 19:
				case 20:
				case 21:
				case 29:
				case 32:
				case 38:
				default:
					break;
				// The value is the drawing-track id handed to layoutTrack.
				case 12:
					this.layoutTrack(this.values[this.trackIndex][this.stepIndex]);
					this.advance();
					break;
				// Clears the visited flag so paintHighlights stops drawing that track. The local
				// variable hides the trackIndex field.
				case 13:
				{
					int trackIndex = this.values[this.trackIndex][this.stepIndex];
					this.visited[trackIndex] = false;
					this.advance();
					break;
				}
				case 14:
					this.advance();
					break;
				// The duration field holds the monster index to wake.
				case 16:
					_Project.instance.canvas.game.world.monsters[this.durations[this.trackIndex][this.stepIndex]].dormant = false;
					this.advance();
					break;
				// Jumps to step 0 of the track named by the value, reopening the bars as show
				// does. A target kind of -1 skips resetting the player to state 0.
				case 17:
				{
					byte targetIntA = this.targetKinds[this.trackIndex][this.stepIndex];
					int trackIndex = this.values[this.trackIndex][this.stepIndex];
					this.trackIndex = trackIndex;
					this.stepIndex = 0;
					this.trackActive[this.trackIndex] = true;
					if (targetIntA != -1)
					{
						this.world.player.setState((byte)0);
					}

					this.dialogueStarted = false;

					this.finished = false;

					this.barOpening = true;
					this.barClosing = false;
					this.actor = this.resolveActor(this.trackIndex, this.stepIndex);
					this.active = true;
					break;
				}
				case 22:
					this.advance();
					break;
				// Ends the cutscene but starts closing the bars, so render keeps drawing until
				// barHeight reaches 0.
				case 28:
					this.trackActive[this.trackIndex] = false;
					this.trackIndex = 0;
					this.stepIndex = 0;
					this.active = false;
					this.barOpening = false;
					this.barClosing = true;
					break;
				case 31:
					this.actor.scriptValue = this.values[this.trackIndex][this.stepIndex];
					this.advance();
					break;
				case 33:
					if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
					{
						this.advance();
					}
					else
					{
						this.frameCount++;
					}
					break;
				case 34:
					this.actor.setActive(false);
					this.advance();
					break;
				// The values are cast to byte, so anything outside -128 to 127 wraps.
				case 35:
					GameWorld.stepX = (byte)this.values[this.trackIndex][this.stepIndex];
					GameWorld.stepY = (byte)this.secondaryValues[this.trackIndex][this.stepIndex];
					this.advance();
					break;
				case 36:
					GameWorld.resetCameraSteps();
					this.advance();
					break;
				// Opens the dialogue scene built from the subtype; subtype 15 gives
				// "/dialogue/d_process_15.ugt", with mode 5 and the value as the last argument.
				// This step does not advance itself.
				case 37:
					if (!this.dialogueStarted)
					{
						_Project.instance.canvas.game.changeScene( "/dialogue/d_process_" + (this.subtypes[this.trackIndex][this.stepIndex]) + ".ugt",(byte)5, this.values[this.trackIndex][this.stepIndex]);
						this.dialogueStarted = true;
					}
					break;
				// Starts the transition on every call and never advances.
				case 41:
					_Project.instance.canvas.game.startTransition((byte)51, (byte)1, 10);
					break;
				case 39:
					this.advance();
					break;
				// Calls startShield on every even frame count, timed like a type 2, subtype 0
				// step.
				case 40:
					if (this.frameCount % 2 == 0)
					{
						this.world.startShield(1);
					}
					if (this.durations[this.trackIndex][this.stepIndex] == 0)
					{
						this.advance();
					}
					else if (this.frameCount > this.durations[this.trackIndex][this.stepIndex])
					{
						this.advance();
					}
					else
					{
						this.frameCount++;
					}
					break;
				// Sets the level from the value and reapplies the player's stats; stage 126 uses
				// it to raise the level to 50 and later restore it to 1.
				case 42:
					this.world.setLevel(this.values[this.trackIndex][this.stepIndex]);
					GameWorld.applyStats((byte)0, this.world.player);
					this.advance();
			}

		}
	}

	/**
	 * Bars move here, so they change by 10 pixels per call. For a target of 25, opening goes 10,
	 * 20, then clamps to 25 and stops; closing goes 25, 15, 5, then clamps to 0.
	 */
	public final void render(Graphics g)
	{
		if ((this.active) || (this.barOpening) || (this.barClosing))
		{
			g.setColor(0);
			g.fillRect(0, 0, GameView.designWidth, this.barHeight);
			g.fillRect(0, GameView.designHeight - this.barHeight, GameView.designWidth, this.barHeight);
			g.setColor(11382189);
			// Edge lines along the inner side of each bar.
			g.drawLine(0, this.barHeight, GameView.designWidth, this.barHeight);
			g.drawLine(0, GameView.designHeight - this.barHeight, GameView.designWidth, GameView.designHeight - this.barHeight);
			if (this.barOpening)
			{
				if (this.barHeight + 10 <= this.barTarget)
				{
					this.barHeight += 10;
				}
				else
				{
					this.barHeight = this.barTarget;
					this.barOpening = false;
				}
			}

			if (this.barClosing)
			{
				if (this.barHeight - 10 >= 0)
				{
					this.barHeight -= 10;
				}
				else
				{
					this.barHeight = 0;
					this.barClosing = false;
				}
			}

			// During an input-wait step, the guide arrow for that subtype is drawn 30 pixels above
			// the player's head.
			if (this.types[this.trackIndex][this.stepIndex] == 38)
			{
				_Project.instance.canvas.game.guide.drawArrow(g, this.subtypes[this.trackIndex][this.stepIndex], _Project.instance.canvas.game.world.player.posX - 10, _Project.instance.canvas.game.world.player.posY - _Project.instance.canvas.game.world.player.height - 30);
			}
		}
	}

	/**
	 * The first pass only checks whether any track is visited. The second draws a 10 by 8
	 * rectangle for each marker with a non-negative kind, coloured by kind in blue, green or red
	 * at blinkColor strength. Other kinds keep whatever colour g last had.
	 */
	public final void paintHighlights(Graphics g)
	{
		if (this.visited != null)
		{
			boolean anyVisited = false;
			for (int i = 0; i < this.visited.length; i++)
			{
				if (this.visited[i])
				{
					anyVisited = true;
					break;
				}
			}

			if (anyVisited)
			{
				for (int j = 0; j < this.visited.length; j++)
				{
					if (this.visited[j])
					{
						for (int k = 0; k < this.kinds[j].length; k++)
						{
							if (this.kinds[j][k] >= 0)
							{
								switch (this.kinds[j][k])
								{
									case 0:
									case 11:
										g.setColor(0, 0, this.blinkColor);
										break;
									case 1:
									case 2:
									case 3:
									case 4:
									case 6:
										g.setColor(0, this.blinkColor, 0);
										break;
									case 5:
									case 7:
									case 9:
										g.setColor(this.blinkColor, 0, 0);
								}

								g.fillRect(GameWorld.toScreenX(this.xs[j][k]) + 2, GameWorld.toScreenY(this.ys[j][k]) + 2, 10, 8);
							}
						}

						// The counter is checked before it is incremented. The first toggle comes
						// on the 4th increment, and every 3rd after that, counting once per
						// visited track per call.
						if (this.blinkCounter > 2)
						{
							if (this.blinkColor == 255)
							{
								this.blinkColor = 150;
							}
							else
							{
								this.blinkColor = 255;
							}
							this.blinkCounter = 0;
						}

						this.blinkCounter++;
					}
				}

			}
		}
	}

	/**
	 * Only a current type 38 step reacts. Each wait subtype accepts its own key codes, and any
	 * other key leaves the step in place; subtype 11 shares the keys of subtype 19.
	 */
	public final void onKeyPressed(int keyNum)
	{
		if ((this.active) && (this.types[this.trackIndex][this.stepIndex] == 38))
		{
			switch (this.subtypes[this.trackIndex][this.stepIndex])
			{
				case 11:
				case 19:
					switch (keyNum)
					{
						case -4:
						case 104:
							this.advance();
					}
					break;
				case 20:
				case 21:
					switch (keyNum)
					{
						case 121:
							this.advance();
					}
					break;
				case 22:
				case 23:
				case 24:
					switch (keyNum)
					{
						case -5:
						case 103:
							this.advance();
					}
					break;
				case 25:
					switch (keyNum)
					{
						case 117:
							this.advance();
					}
					break;
				case 26:
					switch (keyNum)
					{
						case 106:
							this.advance();
					}
					break;
				case 27:
					switch (keyNum)
					{
						case 109:
							this.advance();
					}
					break;
			}

		}
	}
}
