package com.zenvotro.gxo;

/**
 * Stand-in for the platform's receiver of a stream's broadcasts and requests.
 */
public interface GMS_MessageListener {
    void onMessage(GMS_Message message);

    void onRequest(GMS_Message message, GMS_MessageReplyer replyer);
}
