package net.midaza.harmony.gl.shaders

/** A linked GL program that [ShaderManager.loadShader] made, known by its [programId]. */
abstract class GameShader(val programId: Int)
