package com.ibm.apc.algorithms;

/**
 * Package-private class that declares no fields, methods or explicit constructors.
 */
class LoadBalancingAlgorithmClosure {}
