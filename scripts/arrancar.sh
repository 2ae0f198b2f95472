#!/usr/bin/env bash
# Arranca el programa contra los datos de muestra: MariaDB con esquema y datos, el sustituto del
# servidor de fotos y la clase de arranque (loaderApp, o la que se pase, p. ej. PrincipalApp).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh --datos
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
    stubs/servidor-fotos.sh >/dev/null 2>&1 &
    trap 'kill $! 2>/dev/null' EXIT
fi
SERVIDOR=localhost mvn -q -B compile exec:java -Dexec.mainClass="renratec.programagruposami.${1:-loaderApp}"
