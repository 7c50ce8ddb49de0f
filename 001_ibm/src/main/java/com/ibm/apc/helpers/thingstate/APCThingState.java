/*
 * Classifies the lifecycle state of a managed thing. Each constant answers three questions:
 * whether it is mid-transition, whether it counts as up or coming up, and whether it is really up
 * or coming up, which excludes states heading down. Every constant overrides the three abstract
 * methods. isUp decides from the constant's identity, and isDown combines two of the overridden
 * answers.
 */
package com.ibm.apc.helpers.thingstate;

/**
 * Generic level of states that one can use on almost anything.
 */
public enum APCThingState {
  /*
   * A settled, non-transitional state in which the thing is up.
   */
  STARTED() {
    @Override
    public boolean isTransitionalState() {
      return false;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return true;
    }
  },
  /**
   * Transitional and still counted as up or coming up, but not really, since it is on its way
   * down; PAUSING and SUSPENDING follow the same pattern.
   */
  STOPPING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  STOPPED() {
    @Override
    public boolean isTransitionalState() {
      return false;
    }

    @Override
    public boolean isUpOrComingUp() {
      return false;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  STARTING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return true;
    }
  },
  PAUSING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  PAUSED() {
    @Override
    public boolean isTransitionalState() {
      return false;
    }

    @Override
    public boolean isUpOrComingUp() {
      return false;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  UNPAUSING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return true;
    }
  },
  SUSPENDING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  SUSPENDED() {
    @Override
    public boolean isTransitionalState() {
      return false;
    }

    @Override
    public boolean isUpOrComingUp() {
      return false;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  UNSUSPENDING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return true;
    }
  },
  /**
   * Treated like STARTING: transitional, and really up or coming up.
   */
  MIGRATING() {
    @Override
    public boolean isTransitionalState() {
      return true;
    }

    @Override
    public boolean isUpOrComingUp() {
      return true;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return true;
    }
  },
  /**
   * FAILED and UNKNOWN answer false everywhere, so isDown reports them as down.
   */
  FAILED() {
    @Override
    public boolean isTransitionalState() {
      return false;
    }

    @Override
    public boolean isUpOrComingUp() {
      return false;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  },
  UNKNOWN() {
    @Override
    public boolean isTransitionalState() {
      return false;
    }

    @Override
    public boolean isUpOrComingUp() {
      return false;
    }

    @Override
    public boolean isReallyUpOrComingUp() {
      return false;
    }
  };

  /**
   * True for the seven in-between states: STOPPING, STARTING, PAUSING, UNPAUSING, SUSPENDING,
   * UNSUSPENDING and MIGRATING.
   */
  public abstract boolean isTransitionalState();

  /**
   * True for STARTED and for every transitional state, including those heading down.
   */
  public abstract boolean isUpOrComingUp();

  /**
   * becomes false when going to STOPPING and true again when going to STARTING or STARTED
   *
   * @return true if the thing is up or coming up, excluding states that are on their way down.
   */
  public abstract boolean isReallyUpOrComingUp();

  /**
   * Only STARTED counts; STARTING and the other transitional states return false here even though
   * isUpOrComingUp is true for them.
   */
  public boolean isUp() {
    return this == STARTED;
  }

  /**
   * A convenience to translate to up/down status terminology.
   *
   * @return true if this server is definitely down (not in transitional state).
   */
  public boolean isDown() {
    // Every transitional state is also up or coming up, so this is true exactly when
    // isUpOrComingUp is false: STOPPED, PAUSED, SUSPENDED, FAILED and UNKNOWN. Example: STOPPING
    // gives false and STOPPED gives true.
    return !isUpOrComingUp() && !isTransitionalState();
  }
}
