// Stand-in for com.lantedex.api.bean.MessageBuilder of the UMT ad SDK core, missing from the first commit: a small string builder for log lines.
package com.lantedex.api.bean;

public class MessageBuilder {
    private final StringBuilder sb;

    private MessageBuilder(String start) {
        sb = new StringBuilder(start);
    }

    public static MessageBuilder create(String start) {
        return new MessageBuilder(start);
    }

    public MessageBuilder append(String s) {
        sb.append(s);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
