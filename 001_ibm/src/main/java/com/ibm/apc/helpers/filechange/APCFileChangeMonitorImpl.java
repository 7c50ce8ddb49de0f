package com.ibm.apc.helpers.filechange;

import com.ibm.apc.helpers.APCNamedThreadFactory;
import com.ibm.apc.helpers.GenericsHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements a utility that allows you call back on modifications to a given
 * file or directory.
 * 
 * Low performance in polling mode -- does quick iteration over the files
 * and pushes changes down if any are seen.
 */
public class APCFileChangeMonitorImpl implements APCFileChangeMonitor, Runnable {
  /// <information about this class>
  private static final String fullClassName =
    APCFileChangeMonitorImpl.class.getName();
  /**
   * Thread name for the poller, e.g. "com.ibm.apc.helpers.filechange.APCFileChangeMonitorImpl"
   * gives "APCFileChangeMonitorImpl".
   */
  private static final String shortClassName =  
    fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
  /**
   * Poll period in seconds, used until checkEveryS() is called.
   */
  private static final long DEFAULT_TIMER_PERIOD = 60;
  
  /**
   * Collects information about the file we're subscribed to.
   */
  private static class APCFileChangeInfo {
    /**
     * The file we're watching changes for.
     */
    private File file;
    /**
     * The callbacks we're handing changes back to.
     */
    private final Collection<APCFileChangeCallback> subscribers =
      GenericsHelpers.newHashSet();
    
    /// <change detection>
    /**
     *  Tells if it existed or not. 
     */
    private boolean didExist;
    /**
     * The time the file was last modified.
     */
    private long lastMod;
    /**
     * The length of the file.
     */
    private long lastLen;
    
    /**
     * Allocates the directory/file change callback information so we can
     * do our queue correctly.
     * @param fIn the base file that we're tracking.
     */
    public APCFileChangeInfo(final File fIn) {
      file = fIn;
      // Snapshot at subscribe time, so polls report only later changes; a missing file reads as
      // modified 0 and length 0.
      setDidExist(fIn.exists());
      setLastMod(fIn.lastModified());
      setLastLen(fIn.length());
    } /* constructor(File) */
    
    public Collection<APCFileChangeCallback> getSubscribers() {
      return subscribers;
    } /* getSubscribers() */

    public File getFile() {
      return file;
    } /* getFile() */
    
    public boolean getDidExist() {
      return didExist;
    } /* getDidExist() */
    public void setDidExist(final boolean didExistIn) {
      this.didExist = didExistIn;
    } /* setDidExist(boolean) */
    
    public long getLastMod() {
      return lastMod;
    } /* getLastMod() */
    public void setLastMod(final long lastModIn) {
      this.lastMod = lastModIn;
    } /* setLastMod(long) */
    
    public long getLastLen() {
      return lastLen;
    } /* getLastLen() */
    public void setLastLen(final long lastLenIn) {
      this.lastLen = lastLenIn;
    } /* setLastLen(long) */
  } /* private static class APCFileChangeInfo */
  
  /** The files being watched, keyed by path. */
  private final Map<String, APCFileChangeInfo> thingsBeingWatched =
    GenericsHelpers.newHashMap();

  /// <context to poll files>
  private ScheduledExecutorService executor = null;
  private ScheduledFuture<?> timedChecker = null;
  private long checkEveryS = DEFAULT_TIMER_PERIOD;
  
  /**
   * Stops the outside world from touching too much of the constructor
   * of this class.
   */
  protected APCFileChangeMonitorImpl() { }
  
  public long howOftenAreWeCheckingS() {
    return this.checkEveryS;
  }
  
  /** 
   * Sets how often the runnable should run to check files
   * and synchronizes around stuff.
   * @param newCheckEveryS how often to check in seconds.
   */
  public void checkEveryS(final long newCheckEveryS) {
    // Stored before the restart check, so with nothing watched the new period applies when the
    // next subscribe starts polling.
    checkEveryS = newCheckEveryS;
    
    /// Restart polling if we're in it.
    synchronized (thingsBeingWatched) {
      if (thingsBeingWatched.size() > 0) {
        // A running schedule keeps its old period, so the executor is torn down and rebuilt with
        // the new one.
        stopTimedTask();
        startTimedTask();
      }
    }    
  } /* checkEveryS(long) */

  /**
   * Registers a file to watch by giving it a name and then checking when
   * the file changes.  Multiple subscribers to the same file will get the event.
   * This implementation will only hold callbacks while we're looking at filenames and
   * let GC happen normally.
   * @param f the file name to watch for changes (or directory).
   * @param cb the callback notification routine that the file monitor
   * objects used to inform the subscriber when a change happened.
   * @return the canonical path that registration is using to notify callees
   * of file changes.
   */

  public String subscribe(
    final String f, final APCFileChangeCallback cb)
    throws IOException {
    String ret = null;
    boolean fromEmptyToNot = false;
    boolean addSubscriber = true;
    
    /// Tosses null params or garbage.
    if ((null != f) && (f.length() > 0) && (null != cb)) {
      synchronized (thingsBeingWatched) {
        // Tested before the entry is added, because an empty map means polling is stopped and must
        // be started, not kicked.
        if (0 == thingsBeingWatched.size()) { fromEmptyToNot = true; }
        
        final File fIn = new File(f);
        // Different spellings of one path share a single entry; a failure here throws out of
        // subscribe with nothing changed.
        String fqCanonical = fIn.getCanonicalPath();
        
        /// Deals with creation or update on demand.
        APCFileChangeInfo info = thingsBeingWatched.get(fqCanonical);
        if (null == info) {
          /// New name, no subscribers yet.
          info = new APCFileChangeInfo(fIn);
          thingsBeingWatched.put(fqCanonical, info);
        } else {
          // The same callback subscribed twice to one file is held once and gets no second
          // CREATED.
          addSubscriber = !info.getSubscribers().contains(cb);
        } /* if (null == info) */
        
        if (addSubscriber) {
           /// If the file won't show up on a cycle, spin a create
           /// event.  As soon as we add the change package, the next
           /// timer or polled run will return it to those calling
           /// callbacks.  Notify, then add, but we do this individually
           /// because the number of folks asking for info regarding the
          /// existence of a file is likely to be quite low.
           if (fIn.exists())
             notifyOne(
               fqCanonical, fIn, APCFileChangeCallback.APCFileChangeType.CREATED, cb);
           
           /// Add it so we can get polled out.
           info.getSubscribers().add(cb);
        } /* handle adding a new caller */
        
        // Returned even when the callback was already registered; null only when the arguments are
        // rejected.
        ret = fqCanonical;

        /// Go ahead and start monitoring files,
        /// or kick it once to check it.
        if (fromEmptyToNot) {
          startTimedTask();
        } else {
          // Polling is already running, so one extra immediate poll picks up changes sooner.
          kickTimedTask();
        }
      } /* synchronized critical section */
    } /* if we have a judicious filename and a callback */

    return ret;
  } /* subscribe(String,APCFileChangeCallback) */
  
  /**
   * Unsubscribes a callback from a file for changes.  Multiple subscribers to the same file
   * will get the event.
   * @param f the file name to watch for changes (or directory).
   * @param cb the callback notification routine that the file monitor objects used to inform
   * the subscriber when a change happened.
   */
  public void unsubscribe(final String f, final APCFileChangeCallback cb) {
    boolean toEmptyFromNot = false;
    
    if ((null != f) && (f.length() > 0) && (null != cb)) {
      synchronized (thingsBeingWatched) {
        /// Files are watched under the canonical path subscribe gave them.
        String fqCanonical = f;
        try {
          // Lookup must use the same canonical key subscribe stored; if canonicalizing fails, the
          // raw name is tried and may find nothing.
          fqCanonical = new File(f).getCanonicalPath();
        } catch (IOException e) {
          /// Look it up under the name as given.
        }

        /// Deletes a subscriber if appropriate.
        final APCFileChangeInfo info = thingsBeingWatched.get(fqCanonical);
        if (null != info) {
          info.getSubscribers().remove(cb);
          
          /// If we've now emptied out the list, remove the entry
          if (0 == info.getSubscribers().size()) {
            // Dropping the entry discards its snapshot; a later subscribe takes a fresh one.
            thingsBeingWatched.remove(fqCanonical);
          } /* if no subscribers now */
        } /* if we're already tracking a file */
        
        /// If we have no subscribers period, we're
        /// done with polling for now.
        if (0 == thingsBeingWatched.size()) { toEmptyFromNot = true; }

        // Also runs when the map was already empty; stopTimedTask tolerates having nothing to
        // stop.
        if (toEmptyFromNot) stopTimedTask();
      } /* synchronized (thingsBeingWatched) */
    } /* if we have something reasonable to remove */
  } /* unsubscribe(String,APCFileChangeCallback) */

  /**
   * Allocates a timer task for the runnable that checks files if we have
   * no callbacks already.  We need to wait until the runnable object is
   * created so we can hand it to the scheduler to run. 
   */
  private void startTimedTask() {
    /// Create the executor if we need to.
    if (null == executor) {
      // A single thread means polls, timed or kicked, never overlap each other.
      executor =
        Executors.newSingleThreadScheduledExecutor(
          new APCNamedThreadFactory(shortClassName));
    }
    
    /// Start the timer checker if we don't
    /// already have one, sharing the runnable
    /// object with the executor.
    if (null == timedChecker) {
      // Zero initial delay gives an immediate first poll; the delay counts from the end of one
      // poll to the start of the next.
      timedChecker = executor.scheduleWithFixedDelay(
        this, 0, checkEveryS, TimeUnit.SECONDS);
    } /* if not already started. */
  } /* startTimedTask() */
  
  /**
   * Induces the scheduler to run the task once to try and get
   * file changes sooner than they might otherwise.
   */
  private void kickTimedTask() {
    if (null != executor) {
      // One-shot run, separate from timedChecker; skipped when polling is stopped.
      executor.schedule(this, 0, TimeUnit.SECONDS);
    }
  } /* kickTimedTask() */
  
  /**
   * Stops the timer task from happening
   */
  private void stopTimedTask() {
    // cancel(true) may interrupt a poll in progress, and shutdownNow drops pending kicks.
    if (null != timedChecker) timedChecker.cancel(true);
    if (null != executor) executor.shutdownNow();

    // Cleared so the next startTimedTask builds a new executor, since a shut-down one cannot take
    // new tasks.
    timedChecker = null;
    executor = null;
  } /* stopTimedTask() */

  /**
   * Goes through the map of things being watched and checks those files
   * out for changes.  When run by our scheduler, we gather up all
   * of the files that changed and then hand off notifications to all of the
   * callers in an asynchronous fashion.
   */
  public void run() {
    /// For files that need sending notifications for, we collect them
    /// here so that we can push updates.
    synchronized (thingsBeingWatched) {
      // Changes are gathered per file first, so each file yields at most one event per poll
      // whatever its subscriber count.
      final Map<String, File> changedFiles = GenericsHelpers.newHashMap();
      final Map<String, APCFileChangeCallback.APCFileChangeType> changeTypes =
        GenericsHelpers.newHashMap();
      
      /// Iterate through the files being watched and mark them as changed/unchanged
      /// in our deferred update map.  Note that if we do this twice, it arguably
      /// shouldn't result in the subscribers being notified twice, so we should really just
      /// limit the update list to a single occurrence per file instead of one occurrence per observer.
      /// As such, we need to track the files as specific notifications and keep it separate from
      /// who we need to send the notification to when a single event may be recorded for multiple subscribers.
      /// When we drain the queue, we use the changed state to first mark the changed files
      /// separately from the definitive update map.
      for (final Map.Entry<String,APCFileChangeInfo> entry :
           thingsBeingWatched.entrySet()) {
        final APCFileChangeInfo e = entry.getValue();

        /// Get the current state
        final File f = e.getFile();
        final boolean itDidExist = e.getDidExist();
        final long itWasModified = e.getLastMod();
        final long itWasThisBig = e.getLastLen();

        boolean updateIt = false;
        
        /// Then compare against the previous state and see if we should
        /// store it.  Update it in the changed map if appropriate.
        final boolean itExistsNow = f.exists();
        final long itIsModified = f.lastModified();
        final long itIsThisBig = f.length();
        // Existence changes win over data changes; a deleted file also reads as modified 0, length
        // 0, but reports only DELETED.
        if (itDidExist && !itExistsNow) {
          /// Deleted path
          updateIt = true;
          changeTypes.put(
            entry.getKey(), APCFileChangeCallback.APCFileChangeType.DELETED);
        } else if (!itDidExist && itExistsNow) {
          /// Created path
          updateIt = true;
          changeTypes.put(
            entry.getKey(), APCFileChangeCallback.APCFileChangeType.CREATED);          
        } else if ((itWasModified != itIsModified) ||
                   (itWasThisBig != itIsThisBig)) {
          /// Data change
          updateIt = true;
          changeTypes.put(
            entry.getKey(), APCFileChangeCallback.APCFileChangeType.UPDATED);          
        }
        if (updateIt) {
          changedFiles.put(entry.getKey(), f);
          // The snapshot moves only on a reported change, so the same change is never reported
          // twice.
          e.setDidExist(itExistsNow);
          e.setLastMod(itIsModified);
          e.setLastLen(itIsThisBig);          
        } /* if it changed */            
      } /* foreach existing subscription to a file */ 

      /// Runs the callbacks so that we handle them asynchronously and
      /// lose associations with our queue.  We do this one at a time because
      /// we're likely to see a churn of files -- caching it might cause us
      /// to see set reuse, which is wrong.
      for (final Map.Entry<String,APCFileChangeCallback.APCFileChangeType> fChg :
           changeTypes.entrySet()) {
        final File fOut = changedFiles.get(fChg.getKey());
        final APCFileChangeCallback.APCFileChangeType fChgOut = fChg.getValue();

        // The lock is held through both loops, so every key in changeTypes is still in the map
        // here.
        for (final APCFileChangeCallback cb :
             thingsBeingWatched.get(fChg.getKey()).getSubscribers()) {
          // Each callback runs on its own thread, outside this lock, so callbacks may subscribe or
          // unsubscribe without deadlock; delivery order is not fixed.
          notifyOne(fChg.getKey(), fOut, fChgOut, cb);
        } /* foreach callback for that file */ 
      } /* foreach updated file */ 
    } /* synchronized regarding thingsBeingWatched */ 
  } /* run() */
  
  /**
   * Notifies a callback regarding a single change asynchronously.
   */
  private void notifyOne(
    final String name, final File f,
    final APCFileChangeCallback.APCFileChangeType change,
    final APCFileChangeCallback cb) {
    // A fresh, unpooled thread per event per subscriber.
    new Thread(
      new APCFileChangeNotificationSender(name, f, change, cb)).start();
  } /* notifyOne(String,File,APCFileChangeType,APCFileChangeCallback) */
  
  /**
   * Allows update notifications to happen out of band to those
   * calling our APCFileChangeCallback.
   */
  private static class APCFileChangeNotificationSender implements Runnable {
    private final String name;
    private final File f;
    private final APCFileChangeCallback.APCFileChangeType type;
    private final APCFileChangeCallback callback;
    
    public APCFileChangeNotificationSender(
      final String nameIn, final File fIn,
      final APCFileChangeCallback.APCFileChangeType typeIn,
      final APCFileChangeCallback callbackIn) {
      this.name = nameIn;
      this.f = fIn;
      this.type = typeIn;
      this.callback = callbackIn;
    } /* constructor(String,File,APCFileChangeType,APCFileChangeCallback) */
    
    public void run() {
      // An exception here ends only this thread and does not stop polling.
      callback.fileSystemEvent(name, f, type);
    } /* run() */
  } /* private static class APCFileChangeNotificationSender implements Runnable */
} /* public class APCFileChangeMonitorImpl implements APCFileChangeMonitor, Runnable */
