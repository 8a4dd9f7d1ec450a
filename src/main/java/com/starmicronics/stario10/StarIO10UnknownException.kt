package com.starmicronics.stario10

/**
 * Thrown when a value is read that no reply has provided.
 */
class StarIO10UnknownException(message: String) : Exception(message)
