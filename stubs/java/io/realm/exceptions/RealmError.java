// Stand-in for Realm (whose native library cannot load on the JVM): its unrecoverable error.
package io.realm.exceptions;

public class RealmError extends Error {
}
