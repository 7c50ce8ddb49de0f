package com.ibm.wsmm.rqm;

import java.io.Serializable;

public abstract class WhenConsumer extends qElement
{
   //-------------------------------------------------------------------------
   // Static identifiers for dialog decisions
   //-------------------------------------------------------------------------

   /**
    * The consumer was queued.
    */
   public static final String DIALOG_ENQUE_QUEUED = "Queued";

   /**
    * The consumer was dispatched.
    */
   public static final String DIALOG_DEQUE_DISPATCHED = "Dispatched";

   /**
    * if the dialog that is created to deal with this request has an
    * "eager" balancer, then let it give me a machine now.
    */
   public abstract void eagerBalance();

   /**
    * call the dialog.
    *
    * @return a non-null RefusalReason if the message is to be rejected. This
    *         might also be null even if the dialog returns some unusual
    *         code. That's ok.
    */
   public abstract RefusalReason firstAdmissionTest();

   /**
    * do we need to be queued as part of the admission policy?
    * @param b if true
    */
   public abstract void setQueued(boolean b);

   /**
    * judge what happens with the request which is not to be rejected.
    *
    * @param targetMachine the machine chosen for the request
    * @return a RefusalReason if the request is refused
    */
   public abstract RefusalReason proceed1(Node targetMachine);

   /**
    * this method maps a RefusalReason to a response code.
    * @param reason is the <code>RefusalReason</code> which caused this
    *        WhenConsumer to be rejected
    * @return a HTTP Response code ala <code>Integer</code> or null.
    */
   public abstract Integer responseForReason(RefusalReason reason);

   /**
    * The message has been refused admission to the system.
    * Should this policy displace messages to make room, then the responseCode
    * is the code to be used as an exception response for the new message.
    * This could be used by a Policy that, when being overloaded, could return
    * a <code>503 Service Unavailable</code>-type error - in this case,
    * an implementation of this method will likely give you that error.
    * In general, it should return null.
    * @return an exception code such as 503.
    */
   public abstract Integer getResponseCodeForOverload();

   /**
    * The system has decided it doesn't want to accept requests for this
    * target. 
    *
    * @param responseCode affects the HTTP status code enclosed in the error
    *        message.
    */
   public abstract void drop(Integer responseCode);

   /**
    * the String identifying the MRD
    * @return name of the MRD
    */
   public abstract String xdNode();
   /**
    * the String of the Server on which the MRD resides
    * @return name of the server
    */
   public abstract String server();
   /**
    * dispatch the message to the target specified in the Node.
    *
    * @param targetMachine is the guy to send the req to.
    */
   public abstract void proceed2(Node targetMachine);

   /**
    * add a key/value pair to the private header.
    * Every one of the longs is the time of the consumer reception,
    * enqueuing, or first attempt to send the request to a Web Container.
    *
    * @param name        the short name of the event, like reqBodyArrival
    * @param fullname    the full name of the Consumer
    * @param receiveTime the time the consumer was received
    * @param enqueueTime the time the consumer was enqueued, possibly as long
    *        as -1. The enqueueTime should reflect the first time the consumer
    *        was ever queued.
    * @param targetURLpath the local URL which names this consumer.
    *        So, in http://host:80/a/b/c/x.html, this is /a/b/c/x.html
    * @param firstAttempt  the time of the first balancing attempt.
    */
   public abstract void addPrivateMsgHeader(String name, String fullname,
      long receiveTime, long enqueueTime, String targetURLpath, long firstAttempt);

   /**
    * Store the results of the filter which made the decision to enqueue this
    * WhenConsumer. The decision should later change into the
    * {@link #DIALOG_ENQUE_QUEUED} decision.
    *
    * @param enqueueDecision the results of the filter's decision.
    * @return the old enqueueDecision, or null if there wasn't one.
    */
   public abstract Serializable setEnqueueDecision(Serializable enqueueDecision);

   /**
    * return the saved results of the filter which made the decision to
    * enqueue this WhenConsumer.
    *
    * @return the enqueueDecision if one was set, or null if it wasn't
    */
   public abstract Serializable getEnqueueDecision();

   /**
    * Store the results of the filter which made the decision to either
    * reject this WhenConsumer or pass it along to a targeted machine -
    * that is, the decision which made it out of the queue. The decision should
    * later change into the {@link #DIALOG_DEQUE_DISPATCHED} decision.
    *
    * @param dequeueDecision the results of the decision.
    * @return the old (and now clobbered) dequeueDecision, or null if there
    * wasn't one.
    */
   public abstract Serializable setDequeueDecision(Serializable dequeueDecision);

   /**
    * return the saved results of the filter which caused this WhenConsumer to
    * release its queued status.
    *
    * @return the dequeueDecision if one was set, or null if it wasn't
    */
   public abstract Serializable getDequeueDecision();

    /**
     * @return Base Format
     */
    public abstract String formatBase();
    /**
     * @return true if queueing is to be bypassed, false otherwise
     */
    public abstract boolean shouldBypassQueueing();
}
