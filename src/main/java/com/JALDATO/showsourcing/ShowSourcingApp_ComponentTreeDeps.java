/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.JALDATO.showsourcing;

public final class ShowSourcingApp_ComponentTreeDeps {
}
