/*
 * Keeps the subscribed topics in insertion order in one shared set; getTopics, which Firebase
 * lacks, returns a copy.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's FirebaseMessaging: the push service is not rebuilt; it only keeps the
 * subscribed topics, so that a run can see which ones the settings chose.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}
