/*
 * Manages a fixed array of Voice slots on top of the inherited pool, moving each slot through the
 * free, active, fading and paused states. play fills a free slot or steals the one with the least
 * time left. update ages slots, runs fades and frees expired slots each frame. The tag methods act
 * on the first live slot carrying a tag. suspend and unsuspend pause and resume streams without
 * changing slot states, so voices the game paused stay paused across a suspend.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

class VoicePool extends SoundPoolHolder {
	int voiceCount;
	int capacity;
	Voice[] voices;
	int activeCount;
	int suspended;
	VoicePool(int maxVoices)
	{
		createPool(maxVoices);
		suspended = 0;
	}
	
	void createPool(int voiceCount)
	{
		capacity = voiceCount;
		this.voiceCount = voiceCount;
		voices = new Voice[this.voiceCount];
		for (int i = 0; i < this.voiceCount; ++i) {
			voices[i] = new Voice();
			voices[i].state = Voice.FREE;
			voices[i].streamId = 0;
			voices[i].timeLeft = 0;
		}
		activeCount = 0;
	}
	
	void reset()
	{
	}
	
	void fadeOutAll()
	{
		for (int i = 0; i < voiceCount; ++i) {
			if (voices[i].state == Voice.ACTIVE) {
				voices[i].state = Voice.FADING;
				// 250 is the fade length in the same units as delta; update counts it down and
				// divides by it.
				voices[i].fadeLeft = 250.0f;
			}
		}
	}
	
	void fadeOut(int index)
	{
		// Unlike fadeOutAll, this marks the slot as fading whatever its state.
		voices[index].state = Voice.FADING;
		voices[index].fadeLeft = 250.0f;
	}
	
	void pauseAll()
	{
		for (int i = 0; i < voiceCount; ++i) {
			if (voices[i].state == Voice.ACTIVE) {
				pool.pause(voices[i].streamId);
				voices[i].state = Voice.PAUSED;
			}
		}
	}
	
	/**
	 * Only the first live slot with a matching tag is faded; a freed slot keeps its tag. No match
	 * does nothing.
	 */
	void fadeOutByTag(int tag)
	{
		int i;
		for (i = 0; i < voiceCount; ++i) {
			if (voices[i].tag == tag && voices[i].state != Voice.FREE)
				break;
		}

		if (i < voiceCount) {
			fadeOut(i);
		}
	}
	
	void resumeAll()
	{
		for (int i = 0; i < voiceCount; ++i) {
			if (voices[i].state == Voice.PAUSED) {
				pool.resume(voices[i].streamId);
				voices[i].state = Voice.ACTIVE;
			}
		}
	}
	
	void pause(int i)
	{
		if (voices[i].state == Voice.ACTIVE) {
			pool.pause(voices[i].streamId);
			voices[i].state = Voice.PAUSED;
		}
	}
	
	void pauseByTag(int tag)
	{
		int i;
		// Uses the same first-live-match search as fadeOutByTag; pause then acts only if that slot
		// is active.
		for (i = 0; i < voiceCount; ++i) {
			if (voices[i].tag == tag && voices[i].state != Voice.FREE)
				break;
		}

		if (i < voiceCount){
			pause(i);
		}
	}
	
	void resume(int i)
	{
		if (voices[i].state == Voice.PAUSED) {
			pool.resume(voices[i].streamId);
			voices[i].state = Voice.ACTIVE;
		}
	}
	
	void resumeByTag(int tag)
	{
		int i;
		// Uses the same search; resume acts only if the matched slot is paused.
		for (i = 0; i < voiceCount; ++i) {
			if (voices[i].tag == tag && voices[i].state != Voice.FREE)
				break;
		}

		if (i < voiceCount) {
			resume(i);
		}
	}

	int update(long delta)
	{
		int activeCount = 0;
		for (int i = 0; i < voiceCount; ++i) {
			if (voices[i].state == Voice.FREE)
				continue;

			// Only slots with timed at 0 age, and play always sets it to 0, so paused slots keep
			// aging and can expire.
			if (voices[i].timed == 0) {
		voices[i].timeLeft -= delta;
			}

			// An expired slot is freed but keeps its streamId, which clear or a later play stops.
			if (voices[i].timeLeft <= 0) {
				voices[i].state = Voice.FREE;

			} else {
				if (voices[i].state == Voice.FADING) {
					voices[i].fadeLeft -= delta;
					if (voices[i].fadeLeft <= 0) {
						pool.stop(voices[i].streamId);
						voices[i].state = Voice.FREE;

					} else {
						// quadratic fade over 250 ms
						float vol = voices[i].fadeLeft / 250.0f;
						// With fadeLeft at 125 the ratio is 0.5, squared to 0.25, then scaled by
						// the global volume.
						vol = vol * vol * GameAudio.volume;
						pool.setVolume(voices[i].streamId,
							voices[i].leftVolume * vol, voices[i].rightVolume * vol);
					}
				}

				// Fading and paused slots are counted as active too.
				activeCount++;
			}
		}

		this.activeCount = activeCount;
	 	return activeCount;
	}
	
	void release()
	{
	}

	/**
	 * Stops every stream a slot still holds and frees every slot.
	 */
	void clear()
	{
		for (int i = 0; i < voiceCount; ++i) {
			// A streamId of 0 means no stream, the same value play treats as a failed start.
			if (voices[i].streamId != 0) {
				pool.stop(voices[i].streamId);
			}
			voices[i].state = Voice.FREE;
			voices[i].streamId = 0;
			voices[i].timeLeft = 0;
		}
		activeCount = 0;
	}
	
	void suspend()
	{
		if (suspended == 0) {
			suspended = 1;
			for (int i = 0; i < voiceCount; ++i) {
				// Only active and fading streams are paused here, so unsuspend resumes exactly
				// these and leaves game-paused voices alone.
				if (voices[i].state != Voice.FREE && voices[i].state != Voice.PAUSED) {
					pool.pause(voices[i].streamId);
				}
			}
		}
	}

	void unsuspend()
	{
		if (suspended == 1) {
			suspended = 0;
			for (int i = 0; i < voiceCount; ++i) {
				if (voices[i].state != Voice.FREE && voices[i].state != Voice.PAUSED) {
					pool.resume(voices[i].streamId);
				}
			}
		}
	}

	int play(int soundId, int tag, int type, float lvol, float rvol, int mode)
	{
		int free = -1;
		int i;
		// Only the first GameConfig.voiceCapacity slots are searched, so that value must not
		// exceed the array length.
		for (i = 0; i < GameConfig.voiceCapacity; ++i) {
			if (voices[i].state == Voice.FREE) {
				free = i;
		break;
	    }
	}

	// no free slot: take the voice with the least time left
	if (free < 0) {
	    // Twice the lifetime is above any timeLeft that play sets, so any slot can win; the strict
	    // comparison keeps the lowest index on ties.
	    int min = GameConfig.voiceLifetime * 2;
	    int oldest = -1;
	    for (i = 0; i < GameConfig.voiceCapacity; ++i) {
		if (voices[i].timeLeft < min) {
		    min = voices[i].timeLeft;
		    oldest = i;
		}
	    }

	    free = oldest;
	}

	if (free >= 0) {
	    // The old stream of a reused or stolen slot is stopped before the new sound starts.
	    if (voices[free].streamId != 0) {
				pool.stop(voices[free].streamId);
		voices[free].streamId = 0;
		voices[free].timeLeft = 0;
		voices[free].state = Voice.FREE;
	    }
			
			float vol = GameAudio.volume;
			// Starting volumes are scaled by GameAudio.volume; if the pool returns 0, the slot
			// stays free but the tag is still returned.
			int stream = pool.play(soundId, lvol * vol, rvol * vol, 0, 0, 1.0f);
	    if (stream != 0) {
		voices[free].state = Voice.ACTIVE;
		voices[free].kind = type;
		voices[free].streamId = stream;
		voices[free].timed = 0;
		voices[free].tag = tag;
		voices[free].leftVolume = lvol;
		voices[free].rightVolume = rvol;
		voices[free].volume = 1.0f;
		voices[free].timeLeft = GameConfig.voiceLifetime;
		activeCount++;
	    }

	    return tag;
	}

	// Reached only when no slot could be chosen, for example when voiceCapacity is 0.
	return -1;
    }

}
