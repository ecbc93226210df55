/*
 * Marks values meant to be AuthSmsScene codes; the annotation is kept in source only.
 */
package com.brivelix.auth.impl.model.transmit.req

@Retention(AnnotationRetention.SOURCE)
public annotation class AuthSmsSceneValue
