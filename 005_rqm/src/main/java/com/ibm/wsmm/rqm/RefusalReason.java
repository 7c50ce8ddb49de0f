package com.ibm.wsmm.rqm;

/**
 * The reason why a consumer is refused. A WhenConsumer maps it to a
 * response code (see {@link WhenConsumer#responseForReason(RefusalReason)}).
 */
public class RefusalReason
{
}
