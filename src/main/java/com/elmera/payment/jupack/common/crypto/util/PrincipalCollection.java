/*
 * Declares a serializable, iterable collection of principals with a primary principal, lookups by
 * type, list and set views, grouping by realm name and an emptiness check.
 */
package com.elmera.payment.jupack.common.crypto.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 用户主体的集合
 */
public interface PrincipalCollection extends Iterable, Serializable {

    /**
     * 返回与此应用程序相关的主要主体，通常是应用程序
     * 用户的用户名、userid或其他一些对域有意义的属性。
     * <p/>
     *例如，这可能是公司雇员的雇员ID。
     *
     * @return 此主体集合中的“主”主体;
     *其他主体可能是这个主要主体的次要主体。
     */
    Object getPrimaryPrincipal();

    <T> T oneByType(Class<T> type);

    <T> Collection<T> byType(Class<T> type);

    List asList();

    Set asSet();

    Collection fromRealm(String realmName);

    Set<String> getRealmNames();

    boolean isEmpty();

}
