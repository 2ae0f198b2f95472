#!/usr/bin/env bash
# Sustituto del servidor de fotos y firmas (http://SERVIDOR/<Ruta>): un servidor HTTP estatico en
# el puerto 80 de esta maquina que sirve la carpeta desde la que se arranca el programa (la raiz
# del proyecto), donde estan stubs/fotos/ y donde el programa sube GrupoSami/Cristales/Imagenes/.
cd "$(dirname "$0")/.."
exec python3 -m http.server 80 --bind "${1:-127.0.0.1}"
