#!/usr/bin/env bash
# Prepara la maquina (scripts/setup.sh), arranca el sustituto del servidor de fotos y pasa todas
# las pruebas bajo Xvfb. Las pruebas reinician GrupoSami con stubs/datos-muestra.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
    stubs/servidor-fotos.sh >/dev/null 2>&1 &
    trap 'kill $! 2>/dev/null' EXIT
    sleep 1
fi
xvfb-run -a -s "-screen 0 1600x1000x24" timeout 2400 mvn -B test
