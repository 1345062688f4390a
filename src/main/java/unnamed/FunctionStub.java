/*
 * Final subclass of BaseFunction that adds no members of its own.
 */
package unnamed;

public final class FunctionStub extends BaseFunction {
}
